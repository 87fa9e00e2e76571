package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Reads the text of a photographed mileage display for MileageFragment (its scan button stays hidden).
 * The build has no text recognition engine, so no text is found and the callback gets an empty text.
 */
public class TextRecognizer {

    public interface Callback {
        void onTextRecognized(String text);
    }

    private static TextRecognizer instance;

    private TextRecognizer() {
    }

    public static synchronized TextRecognizer getInstance(Context context) {
        if (instance == null) {
            instance = new TextRecognizer();
        }
        return instance;
    }

    public void recognizeText(Bitmap bitmap, Callback callback, Context context) {
        callback.onTextRecognized("");
    }
}
