package app.model;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonResponse implements Serializable {

    private JSONObject json;

    public JsonResponse() {}

    // the exception is not kept
    public JsonResponse(JSONObject json, Exception e) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
