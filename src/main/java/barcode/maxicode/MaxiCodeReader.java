package barcode.maxicode;

import barcode.maxicode.decoder.MaxiCodeDecoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

    /**
     * Locates and decodes a MaxiCode in an image.
     *
     * @return a Result representing the content encoded by the MaxiCode
     * @throws NotFoundException if a MaxiCode cannot be found
     * @throws FormatException if a MaxiCode cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
        // Only pure barcode images are supported
        if (hints == null || !(hints.containsKey(DecodeHintType.PURE_BARCODE))){
            throw NotFoundException.getNotFoundInstance();
        }

        BitMatrix matrix = sampleGrid(image.getBlackMatrix());
        DecoderResult result = decoder.decode(matrix,hints);

        Result r = new Result(result.getText(), result.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);

        String ecLevel = result.getECLevel();
        if (ecLevel != null){
            r.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return r;
    }

    @Override
    public void reset() {
      // do nothing
    }

    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException{
        int[] encRect = image.getEnclosingRectangle();

        if (encRect == null){
            throw NotFoundException.getNotFoundInstance();
        }

        final int left = encRect[0];
        final int top = encRect[1];
        final int width = encRect[2];
        final int height = encRect[3];
        //Numbers used here are hardcoded because this code is only useful
        //for MaxiCodes with this very dimensions.
        //Anyway, it's a crude sampler.
        BitMatrix newMatrix = new BitMatrix(30,33);
        for (int y = 0; y < 33; y++){
           int iy = top + (y * height + height / 2) / 33;
           for (int x = 0; x < 30; x++){
              int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
              if (image.get(ix,iy)){
                 newMatrix.set(x,y);
              }
           }
        }

        return newMatrix;
    }

}
