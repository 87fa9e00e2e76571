/*
 * Reports whether the device can authenticate with biometrics right now. It maps the result of
 * androidx BiometricManager to a boolean and logs the reason whenever the answer is no.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.biometric.BiometricManager;

public class BiometricsHelper {

    public static boolean canAuthenticate(Context context) {
        boolean state = false;

        // Only BIOMETRIC_SUCCESS yields true. Any other result code, including ones not listed in
        // these cases, leaves state false, and unlisted codes are not logged.
        switch (BiometricManager.from(context).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("BiometricsHelper", "App can authenticate using biometrics.");
                state = true;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("BiometricsHelper", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("BiometricsHelper", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("BiometricsHelper", "The user hasn't associated " +
                        "any biometric credentials with their account.");
                break;
        }

        return state;
    }
}
