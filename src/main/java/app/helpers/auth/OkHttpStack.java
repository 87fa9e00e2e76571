/*
 * Lets a Volley queue send its requests through OkHttp. Each Volley request is copied into an
 * OkHttp request (URL, headers, method and body) and executed synchronously. The OkHttp response
 * is then wrapped back into Volley's HttpResponse. A client is built from the shared builder on
 * every call, after that call's timeouts are written into it, so an authenticator set on the
 * builder applies to every request.
 */
package app.helpers.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class OkHttpStack extends BaseHttpStack {
    /**
     * Mutated on every call with the current request's timeouts before a client is built from it.
     */
    private final OkHttpClient.Builder clientBuilder;

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        long timeoutMs = request.getTimeoutMs();
        // Volley's single timeout is applied in full to each phase: a 5000 ms timeout gives
        // connect, read and write 5000 ms each rather than splitting it.
        this.clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        this.clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        this.clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(request.getUrl());
        Map<String, String> headers = request.getHeaders();

        // addHeader appends rather than replaces, so a name found in both maps is sent twice,
        // first with the request's value.
        for (String name : headers.keySet()) {
            String value = headers.get(name);
            if (value != null) {
                requestBuilder.addHeader(name, value);
            }
        }

        // Extra headers supplied by the caller are added after the request's own headers; null
        // means there are none.
        if (additionalHeaders != null) {
            for (String name : additionalHeaders.keySet()) {
                String value = additionalHeaders.get(name);
                if (value != null) {
                    requestBuilder.addHeader(name, value);
                }
            }
        }

        this.applyRequestMethod(requestBuilder, request);
        // Runs synchronously on the Volley network thread, and a challenge can be answered by the
        // builder's authenticator and retried before this returns.
        Response okresponse = clientBuilder.build().newCall(requestBuilder.build()).execute();
        int statusCode = okresponse.code();
        ResponseBody responseBody = okresponse.body();
        // The body stream is handed to Volley unread; a response without a body yields null
        // content.
        InputStream content = responseBody != null ? responseBody.byteStream() : null;
        // OkHttp reports -1 when the length is unknown, and the cast keeps it as -1; a missing
        // body reports 0.
        int contentLength = responseBody != null ? (int) responseBody.contentLength() : 0;
        Headers okheaders = okresponse.headers();
        List<Header> headerList = this.convertHeaders(okheaders);
        return new HttpResponse(statusCode, headerList, contentLength, content);
    }

    /**
     * Keeps OkHttp's header order and repeats, so a name sent twice becomes two entries.
     */
    private final List<Header> convertHeaders(Headers headers) {
        List<Header> headerList = new ArrayList<>();

        for (int i = 0, size = headers.size(); i < size; ++i) {
            String name = headers.name(i);
            String value = headers.value(i);
            Header header = new Header(name, value);
            headerList.add(header);
        }

        return headerList;
    }

    // Maps the Volley request method onto the OkHttp request builder.
    private final void applyRequestMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        String name;
        byte[] postBody;
        switch(request.getMethod()) {
            // Legacy mode sends a POST only when the request supplies a body; otherwise no method
            // is set and the builder keeps its default GET. MediaType.get throws on a malformed
            // content type, unlike parse used in buildRequestBody.
            case Request.Method.DEPRECATED_GET_OR_POST:
                postBody = request.getBody();
                if (postBody != null) {
                    String contentType = request.getBodyContentType();
                    MediaType mediaType = MediaType.Companion.get(contentType);
                    RequestBody requestBody = RequestBody.Companion.create(postBody, mediaType, 0, postBody.length);
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(this.buildRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(this.buildRequestBody(request));
                break;
            case Request.Method.DELETE:
                builder.delete(this.buildRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent through the generic method call with no body.
                name = "OPTIONS";
                builder.method(name, null);
                break;
            case Request.Method.TRACE:
                name = "TRACE";
                builder.method(name, null);
                break;
            case Request.Method.PATCH:
                builder.patch(this.buildRequestBody(request));
                break;
            // An unrecognised method leaves the builder on its default GET.
            default:
                break;
        }

    }

    /**
     * Never returns null. A missing body becomes an empty body with the request's content type,
     * since OkHttp's post, put and patch need a body. parse gives a null media type on malformed
     * input instead of throwing.
     */
    private final RequestBody buildRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        RequestBody requestBody = body != null ? RequestBody.Companion.create(body, MediaType.Companion.parse(request.getBodyContentType()), 0, body.length) : null;
        requestBody = requestBody != null ? requestBody : RequestBody.Companion.create("", MediaType.Companion.parse(request.getBodyContentType()));
        return requestBody;
    }

    public OkHttpStack(OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
