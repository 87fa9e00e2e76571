/*
 * Pairs a parsed JSONObject with an Exception so that a caller receives either a result or a
 * failure through one object; the no-argument constructor leaves both null.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonResponse implements Serializable {

    private JSONObject json;
    private Exception error;

    public JsonResponse() {}

    public JsonResponse(JSONObject json, Exception e) {
        this.json = json;
        this.error = e;
    }

    public JSONObject getJson() {
        return json;
    }

    public Exception getError() {
        return error;
    }
}
