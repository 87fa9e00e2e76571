/*
 * Callback that receives the content URIs of rendered receipt images.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import android.net.Uri;

import java.util.List;

public interface ImagesReadyListener {
    void onImagesReady(List<Uri> uris);
}
