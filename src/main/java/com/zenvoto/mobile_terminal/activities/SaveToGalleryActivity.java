/*
 * Copies a receipt image cached by the receipt screen into the device's Pictures area, then
 * closes. onCreate reads the file name from the receipt_file_name extra, decodes the cached image
 * and calls saveReceipt. saveReceipt either asks for the storage permission (below Android 10) or
 * writes at once. writeReceiptToFile inserts a media store entry on Android 10 and later, or
 * writes a JPEG under external storage on older versions. The permission answer, matched by
 * request code 132, calls it again, and each path shows a success, failure or restricted toast
 * before finishing.
 */
package com.zenvoto.mobile_terminal.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.genol.genolgcard.R;

import app.util.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveToGalleryActivity extends AppCompatActivity {

    /**
     * Static, but set in onCreate before any write, so every save uses the same relative folder.
     */
    private static String galleryFolder;
    private Bitmap receiptBitmap;
    private String fileName;

    // The receipt screen caches the image in its "images" folder under the file name it sends.
    private Bitmap decodeReceipt(String cachedName) {
        // BitmapFactory.decodeFile returns null when the file is missing or not an image, which
        // later makes the write report failure.
        return BitmapFactory.decodeFile(new File(new File(getCacheDir(), "images"), cachedName).getPath());
    }

    private void saveReceipt() {

        // From Android 10 the media store takes the picture without any storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Code 132 ties this request to onRequestPermissionsResult; the activity stays open
            // until that answer arrives.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    132);
        } else {
            if (writeReceiptToFile()) {
                Toast.makeText(this, getResources().getString(R.string.receipt_saved_into_gallery), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.receipt_save_failed), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private boolean writeReceiptToFile() {
        // Both branches require a file name; a null name falls through to the final return false.
        if (fileName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            // Only the last path segment becomes the display name, so directory parts in the extra
            // are dropped.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(fileName).getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The media store places the entry under Pictures followed by the gallery folder,
            // creating the folders as needed.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + galleryFolder);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A failed insert or an undecodable receipt both report failure.
            if (uri == null || receiptBitmap == null) {
                return false;
            }
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                // Quality 100 writes the JPEG at maximum quality, and the result of compress
                // decides success.
                return out != null && receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (fileName != null) {
            File folder = new File(Environment.getExternalStorageDirectory(), galleryFolder);
            // If the folder cannot be made, opening the stream below throws and the catch returns
            // false.
            folder.mkdirs();
            File file = new File(folder, fileName);

            try {
                // Rejects names that resolve outside the folder, e.g. ../x.jpg.
                if (!isInsideFolder(folder, file)) {
                    return false;
                }
                if (receiptBitmap != null) {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator matters: with folder /a/R, a file /a/R2/x.jpg would pass a plain
        // prefix test against /a/R but fails against /a/R/.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation follows the flag the splash screen stored.
        boolean isMobileDevice = PrefsUtils.getBoolean(this, "is_mobile_device_key");
        if (isMobileDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_save_to_gallery);

        galleryFolder = "Fleet Wallet/Receipts";
        Intent activityIntent = getIntent();
        fileName = activityIntent.getStringExtra("receipt_file_name");
        receiptBitmap = decodeReceipt(fileName);
        // Saving starts at once; the layout is only on screen while the permission dialog or the
        // write is pending.
        saveReceipt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 132) {
            Toast message;
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the longer restricted toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (writeReceiptToFile()) {
                    message = Toast.makeText(this, getResources().getString(R.string.receipt_saved_into_gallery), Toast.LENGTH_SHORT);
                } else {
                    message = Toast.makeText(this, getResources().getString(R.string.receipt_save_failed), Toast.LENGTH_SHORT);
                }
            } else {
                message = Toast.makeText(this, getResources().getString(R.string.receipt_save_restricted), Toast.LENGTH_LONG);
            }
            message.show();
            finish();
        }
    }
}
