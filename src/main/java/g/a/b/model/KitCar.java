package g.a.b.model;

/**
 * The car the app hands to the kit, under the name the app uses (see {@link Car}).
 */
public final class KitCar extends Car {

    public KitCar(String vin, String fuelType, Integer expectedAmount, Integer mileage) {
        super(vin, fuelType, expectedAmount, mileage);
    }
}
