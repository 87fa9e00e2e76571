/*
 * Turns receipt text into JPEG files in the background and hands their shareable content URIs to a
 * listener. doInBackground renders each receipt with renderText, writes it to an images folder in
 * the app cache and turns the file into a FileProvider URI. onPostExecute then delivers the list
 * on the main thread. If the weakly held context is gone, the list is empty.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.genol.genolgcard.R;

import app.model.ReceiptDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceiptImageTask extends AsyncTask<List<ReceiptDto>, Void, List<Uri>> {

    private final ImagesReadyListener listener;
    private final WeakReference<Context> contextRef;

    public ReceiptImageTask(@Nullable ImagesReadyListener listener,
                            @NonNull Context context){
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    /**
     * Builds a string of the given number of spaces, so padding(3) gives three spaces; measuring
     * it gives the width of the longest line in the monospace font.
     */
    private static String padding(int number){
        StringBuilder sb = new StringBuilder(number);
        for(int i = 0; i < number; ++i){
            sb.append(" ");
        }
        return sb.toString();
    }

    private static int maxLineLength(List<String> lines){
        int maxLength = 0;
        for(String line : lines){
            if(line.length() > maxLength){
                maxLength = line.length();
            }
        }
        return maxLength;
    }

    /**
     * Draws the given text line by line in black on a white bitmap.
     */
    public Bitmap renderText(String text){
        // split drops trailing empty strings, so blank lines at the end of a receipt add no
        // height.
        List<String> lines = Arrays.asList(text.split("\n"));

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(14);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Typeface typeface = Typeface.create("serif-monospace", Typeface.BOLD);
        textPaint.setTypeface(typeface);

        String longestString = padding(maxLineLength(lines));
        // ascent is negative and measured up from the baseline, so negating it places the first
        // line's glyphs fully inside the bitmap.
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(longestString));
        // One dimension serves as both side margin and line spacing: with 20px and 10 lines, the
        // bitmap is the text width plus 40 wide and 200 tall.
        int padding = contextRef.get().getResources().getDimensionPixelSize(R.dimen.receipt_line_height);
        width += padding * 2;
        int height = lines.size() * padding;

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawColor(Color.WHITE);
        for(String line : lines){
            canvas.drawText(line, padding, baseline, textPaint);
            baseline += padding;
        }
        return image;
    }

    @Override
    @SafeVarargs
    protected final List<Uri> doInBackground(List<ReceiptDto>... lists) {
        final Context context = contextRef.get();
        List<Uri> uris = new ArrayList<>();
        // Only the first list argument is used; a null list or a missing context yields an empty
        // result.
        List<ReceiptDto> receipts = lists[0];

        if(receipts != null && context != null) {
            final int numberOfReceipts = receipts.size();

            // Each receipt is stored as a JPEG in the cache's "images" folder and exposed through the file provider
            for (ReceiptDto receipt : receipts) {
                final Bitmap image = renderText(receipt.getReceipt());
                if (image != null && context != null) {
                    // The name comes from the start time, so receipts with equal start times write
                    // the same file and yield duplicate URIs.
                    final String fileName = "/receipt_" + receipt.getStartDateTime() + ".jpg";
                    try {
                        File file = new File(context.getCacheDir(), "images");
                        file.mkdirs();
                        FileOutputStream fileOutputStream = new FileOutputStream(file + fileName);
                        image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A receipt whose file could not be written is left out, so the URI list
                        // may be shorter than the input.
                        continue;
                    }

                    File imagePath = new File(context.getCacheDir(), "images");
                    File newFile = new File(imagePath, fileName);

                    // The provider's configured paths must cover the cache images folder, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(
                            context,
                            "com.genol.genolgcard.fileprovider",
                            newFile);
                    uris.add(uri);
                }
            }
        }
        return uris;
    }

    @Override
    protected void onPostExecute(List<Uri> uris) {
        // Runs on the main thread; with no listener the results are dropped.
        if(listener != null){
            listener.onImagesReady(uris);
        }
    }
}
