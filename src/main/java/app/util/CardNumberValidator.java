/*
 * Checks that a string is a 13-digit code whose last digit matches a weighted check digit computed
 * from the first twelve. It is the EAN-13 scheme: weight 1 on even zero-based positions and weight
 * 3 on odd ones.
 */
package app.util;

public class CardNumberValidator {
    public static boolean isValid(String number) {
        // A null input throws a NullPointerException from matches. Anything other than exactly 13
        // characters from 0 to 9 is rejected before any arithmetic.
        if (!number.matches("[0-9]+") || number.length() != 13)
            return false;

        String startingNumbers = number.substring(0, 12);
        int checkDigit = computeCheckDigit(startingNumbers);
        String checkDigitString = Integer.toString(checkDigit);
        String endingNumber = number.substring(12);

        // Example: 4006381333931 has the prefix 400638133393, which yields the check digit 1,
        // equal to its last character, so the string is valid.
        if(checkDigitString.equals(endingNumber))
            return true;
        else
            return false;
    }

    private static int computeCheckDigit(String numberString) {
        int oddSum = 0;
        int evenSum = 0;

        // Even and odd here refer to zero-based indexes. For 400638133393, the even positions sum
        // to 4+0+3+1+3+9=20 and the odd positions to 0+6+8+3+3+3=23.
        for (int i = 0; i < numberString.length(); i++) {
            if(i % 2 == 0)
                evenSum += Character.getNumericValue(numberString.charAt(i));
            else
                oddSum += Character.getNumericValue(numberString.charAt(i));
        }

        // Continuing the example: 3*23+20=89, and 89 % 10 is 9, so the check digit is 10-9=1.
        int sum = 3 * oddSum + evenSum;
        int lastDecimalDigit = sum % 10;
        // A sum that is a multiple of 10 gives 0 instead of 10, which keeps the check digit a
        // single character.
        if (lastDecimalDigit == 0)
            return 0;
        else
            return 10 - lastDecimalDigit;
    }
}
