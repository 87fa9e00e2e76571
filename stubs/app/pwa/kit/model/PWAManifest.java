/*
 * Stand-in for PACE's PWA kit (not served): the web app's manifest.json as Gson reads it.
 * Only the members the app calls.
 */
package app.pwa.kit.model;

import com.google.gson.annotations.SerializedName;

public final class PWAManifest {
    @SerializedName("name") private String name;
    @SerializedName("short_name") private String shortName;
    @SerializedName("start_url") private String startUrl;
    @SerializedName("icons") private PWAIcons[] icons;
    @SerializedName("background_color") private String backgroundColor;
    @SerializedName("text_color") private String textColor;
    @SerializedName("icon_background_color") private String iconBackground;
    @SerializedName("id") private String id;

    public String getName() { return name; }
    public String getShortName() { return shortName; }
    public String getStartUrl() { return startUrl; }
    public PWAIcons[] getIcons() { return icons; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getTextColor() { return textColor; }
    public String getIconBackground() { return iconBackground; }
    public String getId() { return id; }

    /** One entry of "icons": its address (relative to the manifest) and sizes such as "96x96 192x192". */
    public static final class PWAIcons {
        @SerializedName("src") private String src;
        @SerializedName("sizes") private String sizes;

        public String getSrc() { return src; }
        public String getSizes() { return sizes; }
    }
}
