package g.a.b.n;

import g.a.b.model.Car;

/**
 * The car the app hands to the kit, under the name the app uses (see {@link Car}).
 */
public final class a extends Car {

    public a(String vin, String fuelType, Integer expectedAmount, Integer mileage) {
        super(vin, fuelType, expectedAmount, mileage);
    }
}
