/*
 * Immutable value holder for four optional car fields with value-based equality;
 * SharedPreferencesImpl.setCar stores whichever of them are non-null.
 */
package g.a.b.model;

import kotlin.jvm.internal.Intrinsics;

public class Car {
    /**
     * Fields are final and read only through the getters, so a Car never changes after
     * construction.
     */
    @org.jetbrains.annotations.Nullable()
    private final java.lang.String vin;
    @org.jetbrains.annotations.Nullable()
    private final java.lang.String fuelType;
    @org.jetbrains.annotations.Nullable()
    private final java.lang.Integer expectedAmount;
    @org.jetbrains.annotations.Nullable()
    private final java.lang.Integer mileage;
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getVin() {
        return vin;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getFuelType() {
        return fuelType;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.Integer getExpectedAmount() {
        return expectedAmount;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.Integer getMileage() {
        return mileage;
    }
    
    /**
     * No validation: each argument, null included, is stored exactly as given.
     */
    public Car(@org.jetbrains.annotations.Nullable()
    java.lang.String vin, @org.jetbrains.annotations.Nullable()
    java.lang.String fuelType, @org.jetbrains.annotations.Nullable()
    java.lang.Integer expectedAmount, @org.jetbrains.annotations.Nullable()
    java.lang.Integer mileage) {
        super();
        this.vin = vin;
        this.fuelType = fuelType;
        this.expectedAmount = expectedAmount;
        this.mileage = mileage;
    }
    
    /**
     * Two cars are equal when all four fields match, with null matching null; Intrinsics.areEqual
     * compares null-safely, so boxed Integers compare by value, not identity.
     */
    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object other) {
        if (this != other) {
            if (other instanceof Car) {
                Car car = (Car) other;
                if (Intrinsics.areEqual(vin, car.vin)
                        && Intrinsics.areEqual(fuelType, car.fuelType)
                        && Intrinsics.areEqual(expectedAmount, car.expectedAmount)
                        && Intrinsics.areEqual(mileage, car.mileage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Folds the four field hashes with multiplier 31, counting a null field as 0, which keeps it
     * consistent with equals. Example: with only expectedAmount = 5 set, the steps give 0, then 0,
     * then (0 + 5) × 31 = 155, plus 0 for mileage, so the result is 155.
     */
    @java.lang.Override()
    public int hashCode() {
        java.lang.String vin = this.vin;
        int result = (vin != null ? vin.hashCode() : 0) * 31;
        java.lang.String fuelType = this.fuelType;
        int result1 = (result + (fuelType != null ? fuelType.hashCode() : 0)) * 31;
        java.lang.Integer expectedAmount = this.expectedAmount;
        int result2 = (result1 + (expectedAmount != null ? expectedAmount.hashCode() : 0)) * 31;
        java.lang.Integer mileage = this.mileage;
        return result2 + (mileage != null ? mileage.hashCode() : 0);
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.String toString() {
        // Null fields print as the text null, for example Car(vin=null, ...).
        return "Car(vin=" + vin + ", fuelTyp=" + fuelType + ", expectedAmount=" + expectedAmount + ", mileage=" + mileage + ")";
    }
}
