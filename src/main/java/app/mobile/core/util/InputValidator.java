/*
 * Checks the format of e-mail addresses and passwords; both methods return false for null.
 */
package app.mobile.core.util;

import android.util.Patterns;

public final class InputValidator {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // At least 8 characters, with letters and digits.
    public static boolean isValidPassword(String password) {
        // "abcdefg1" passes; "12345678" fails for lacking a letter, and "abc1" fails for length.
        return password != null && password.length() >= 8
                && password.matches(".*\\p{L}.*") && password.matches(".*\\d.*");
    }
}
