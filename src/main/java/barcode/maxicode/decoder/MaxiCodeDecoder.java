package barcode.maxicode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * The main class which implements MaxiCode decoding -- as opposed to locating and extracting
 * the MaxiCode from an image.
 */
public final class MaxiCodeDecoder {
    
    private final ReedSolomonDecoder rsDecoder;
    
    public MaxiCodeDecoder(){
        rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }
    
    private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException{
        int codewords = dataCodewords + ecCodewords;

        // mode 0 corrects all codewords, modes 1 and 2 the even or odd ones
        int divisor = mode == 0 ? 1 : 2;

        int[] c = new int[codewords / divisor];

        for (int i = 0; i < codewords; i++){
           if (mode == 0 || i % 2 == (mode - 1)){
              c[i / divisor] = codewordBytes[i + start] & 0xFF;
           }
        }

        try{
           rsDecoder.decode(c,ecCodewords / divisor);
        } catch(ReedSolomonException e) {
           throw ChecksumException.getChecksumInstance();
        }

        for (int i = 0; i < dataCodewords; i++){
           if (mode == 0 || i % 2 == (mode - 1)){
              codewordBytes[i + start] = (byte) c[i / divisor];
           }
        }
    }

    /**
     * <p>Decodes the MaxiCode represented by the supplied {@link BitMatrix}.</p>
     *
     * @param bits A 30*33 {@link BitMatrix} having the crude representation of MaxiCode
     * 
     * @return {@link DecoderResult} containing encoded data
     *
     * @throws FormatException if the MaxiCode does not conform to the specification
     * @throws ChecksumException if error correction fails
     */
    public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException {
        BitMatrixParser parser = new BitMatrixParser(bits);
        byte[] codewords = parser.readCodewords();

        correctErrors(codewords, 0, 10, 10, 0);

        int mode = codewords[0] & 0x0F;
        byte[] datawords;
        switch (mode){
            case 2:
            case 3:
            case 4:
               correctErrors(codewords, 20, 84, 40, 1);
               correctErrors(codewords, 20, 84, 40, 2);
               datawords = new byte[94];
               break;
            case 5:
               correctErrors(codewords, 20, 68, 56, 1);
               correctErrors(codewords, 20, 68, 56, 2);
               datawords = new byte[78];
               break;
            default:
               throw FormatException.getFormatInstance();
        }

        System.arraycopy(codewords, 0, datawords, 0, 10);
        System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

        return DecodedBitStreamParser.decode(datawords, mode);
    }

}
