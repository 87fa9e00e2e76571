/*
 * Holds the payment web API base URL and the two payment kinds.
 */
package app.util;

public class PaymentConstants {
    public static String baseUrl = "https://mppa.example/MPPAWebAPI";

    public enum PaymentType {
        FUEL_CARD_PAYMENT,
        OTHER_PAYMENT
    }
}
