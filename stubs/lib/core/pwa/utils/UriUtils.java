/*
 * Stand-in for PACE's PWA kit (not served): the addresses of a web app's icon and start page,
 * resolved against the address the app was found at.
 */
package lib.core.pwa.utils;

import android.net.Uri;

import java.net.URI;
import java.util.List;

public final class UriUtils {

    /** The start page (start_url of the manifest, else the app's address), with the references as "references" parameters. */
    public String buildAppUrl(String baseUrl, String appUrl, String startUrl, List<String> metadata) {
        String url = startUrl == null || startUrl.isEmpty() ? appUrl : URI.create(baseUrl).resolve(startUrl).toString();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (metadata != null) {
            for (String reference : metadata) {
                builder.appendQueryParameter("references", reference);
            }
        }
        return builder.build().toString();
    }

    public String buildIconUrl(String baseUrl, String src) {
        return URI.create(baseUrl).resolve(src).toString();
    }
}
