package g.a.b;

import car.pace.pwakit.utils.PWAKoin;
import g.a.b.model.Car;
import g.a.b.model.SharedPreferencesModel;
import kotlin.jvm.JvmClassMappingKt;

/**
 * The kit's client as the app uses it; the kit must have been set up (PaceKit) before.
 */
public final class PaceKitClient {

    /** Keeps the car in the kit's preferences. */
    public void setCar(Car car) {
        SharedPreferencesModel preferences = (SharedPreferencesModel) PWAKoin.INSTANCE.getKoin()
                .get(JvmClassMappingKt.getKotlinClass(SharedPreferencesModel.class), null, null);
        preferences.setCar(car);
    }
}
