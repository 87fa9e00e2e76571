package app.util;

public class PaymentConstants {
    public static String paymentLabel = null;

    public enum PaymentType {
        FUEL_CARD_PAYMENT,
        OTHER_PAYMENT
    }
}
