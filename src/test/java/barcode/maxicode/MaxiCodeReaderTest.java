/*
 * Checks that MaxiCodeReader decodes a synthetic MaxiCode symbol in pure-barcode mode. The symbol
 * helper computes the codewords with ZXing's Reed-Solomon encoder, reads ZXing's own module-to-bit
 * table through reflection and paints one dot per dark module, so the decoder sees the layout it
 * expects.
 */
package barcode.maxicode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MaxiCodeReaderTest {

    /** Draws a pure MaxiCode symbol (mode 4) of the text: codewords with their Reed-Solomon check words. */
    private static BinaryBitmap symbol(String text) throws Exception {
        int[] data = new int[94];
        data[0] = 4;
        int k = 1;
        // Mode 4 first, then one codeword per uppercase letter with A=1 through Z=26, padding to
        // 94 with 33; "HELLO" gives 8, 5, 12, 12, 15.
        for (char ch : text.toCharArray()) data[k++] = ch - 'A' + 1;
        while (k < 94) data[k++] = 33;
        int[] cw = new int[144];
        ReedSolomonEncoder enc = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        // Primary message: the first 10 data codewords get 10 check words, filling cw[0..19].
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        enc.encode(primary, 10);
        System.arraycopy(primary, 0, cw, 0, 20);
        // The other 84 data codewords split into even and odd halves of 42; each half gets 20
        // check words, its data going to alternate slots of cw[20..103] and its checks to
        // alternate slots of cw[104..143].
        for (int parity = 0; parity < 2; parity++) {
            int[] s = new int[62];
            for (int i = 0; i < 42; i++) s[i] = data[10 + 2 * i + parity];
            enc.encode(s, 20);
            for (int i = 0; i < 42; i++) cw[20 + 2 * i + parity] = s[i];
            for (int i = 0; i < 20; i++) cw[104 + 2 * i + parity] = s[42 + i];
        }
        java.lang.reflect.Field f = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] bitnr = (int[][]) f.get(null);
        // The 30x33 module grid is scaled into a 300x330 image; the two corner pixels make the
        // symbol's enclosing rectangle the whole image, so each module maps back to its own cell.
        int w = 300, h = 330;
        BitMatrix img = new BitMatrix(w, h);
        img.set(0, 0);
        img.set(w - 1, h - 1);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // Modules marked -1 are painted dark; a value of 0 or more names a codeword bit,
                // six bits per codeword with the highest first, so bit 7 is the second-highest bit
                // of cw[1].
                if (bit == -1 || (bit >= 0 && ((cw[bit / 6] >> (5 - bit % 6)) & 1) == 1)) {
                    // Each dot lands at the module's centre, and odd rows are shifted by another
                    // half module.
                    img.set((x * w + w / 2 + (y & 1) * w / 2) / 30, (y * h + h / 2) / 33);
                }
            }
        }
        int[] pixels = new int[w * h];
        // Dark modules become opaque black pixels and the rest become opaque white.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) pixels[y * w + x] = img.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesPureSymbolToItsText() throws Exception {
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        assertEquals("HELLO", new MaxiCodeReader().decode(symbol("HELLO"), hints).getText());
    }
}
