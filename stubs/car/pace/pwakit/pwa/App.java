/*
 * Stand-in for PACE's PWA kit (not served): a web app as read from its manifest, with its icon.
 */
package car.pace.pwakit.pwa;

import android.graphics.Bitmap;

public final class App {
    private final String name;
    private final String shortName;
    private final String url;
    private final Bitmap logo;
    private final String textColor;
    private final String iconBackground;
    private final String background;
    private final String id;

    public App(String name, String shortName, String url, Bitmap logo, String textColor, String iconBackground,
               String background, String id) {
        this.name = name;
        this.shortName = shortName;
        this.url = url;
        this.logo = logo;
        this.textColor = textColor;
        this.iconBackground = iconBackground;
        this.background = background;
        this.id = id;
    }

    public String getTitle() { return name; }
    public String getSubtitle() { return shortName; }
    public String getUrl() { return url; }
    public Bitmap getLogo() { return logo; }
    public String getTextColor() { return textColor; }
    public String getIconBackground() { return iconBackground; }
    public String getBackground() { return background; }
}
