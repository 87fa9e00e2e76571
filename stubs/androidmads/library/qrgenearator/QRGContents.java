package androidmads.library.qrgenearator;

/**
 * Stand-in for androidmads.library.qrgenearator.QRGContents (QRGenerator, not served by the registry):
 * the content type names QRGEncoder takes. Only the text type is used.
 */
public final class QRGContents {

    private QRGContents() {
    }

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }
}
