/*
 * Stand-in for PACE's PWA kit (not served): picks the manifest icon that fits a size best.
 */
package lib.core.pwa.utils.icons;

import app.pwa.kit.model.PWAManifest;

public final class IconSelector {

    /**
     * The smallest icon at least as large as the size (pixels), else the largest one; an icon without
     * a readable "sizes" counts as 0. Null only for no icons.
     */
    public static PWAManifest.PWAIcons selectIcon(double size, PWAManifest.PWAIcons[] icons) {
        PWAManifest.PWAIcons fit = null;
        PWAManifest.PWAIcons largest = null;
        int fitSize = Integer.MAX_VALUE;
        int largestSize = -1;
        for (PWAManifest.PWAIcons icon : icons) {
            int edge = edge(icon.getSizes());
            if (edge >= size && edge < fitSize) {
                fit = icon;
                fitSize = edge;
            }
            if (edge > largestSize) {
                largest = icon;
                largestSize = edge;
            }
        }
        return fit != null ? fit : largest;
    }

    // The largest edge of "48x48 96x96"
    private static int edge(String sizes) {
        int max = 0;
        if (sizes == null) return max;
        for (String entry : sizes.trim().split("\\s+")) {
            String[] parts = entry.toLowerCase().split("x");
            try {
                max = Math.max(max, Math.max(Integer.parseInt(parts[0]), Integer.parseInt(parts[parts.length - 1])));
            } catch (NumberFormatException e) {
                // "any" and other words give no size
            }
        }
        return max;
    }
}
