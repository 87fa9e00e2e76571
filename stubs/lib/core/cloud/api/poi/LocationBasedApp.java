/*
 * Stand-in for PACE's cloud SDK (not served): a web app found for a place, its address and the
 * references (e.g. "prn:poi:gas-stations:<id>") it is opened with.
 */
package lib.core.cloud.api.poi;

import java.util.List;

public class LocationBasedApp {
    private String url;
    private List<String> metadata;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public List<String> getMetadata() { return metadata; }
    public void setMetadata(List<String> metadata) { this.metadata = metadata; }
}
