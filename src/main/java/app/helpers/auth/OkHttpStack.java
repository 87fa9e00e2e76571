package app.helpers.auth;

import h.a.a.g_2;
import h.a.a.n_2;
import h.a.a.w.b;
import h.a.a.w.h_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import l.c0;
import l.d0;
import l.e0;
import l.f0;
import l.u;
import l.x;
import l.z;

public final class OkHttpStack extends b {
    private final z.a clientBuilder;

    @Override
    public h_2 b(n_2<?> request, Map<String, String> additionalHeaders) throws IOException {
        long timeoutMs = request.w();
        this.clientBuilder.b(timeoutMs, TimeUnit.MILLISECONDS);
        this.clientBuilder.c(timeoutMs, TimeUnit.MILLISECONDS);
        this.clientBuilder.d(timeoutMs, TimeUnit.MILLISECONDS);
        c0.a requestBuilder = new c0.a();
        requestBuilder.b(request.y());
        Map<String, String> headers = request.j();

        for (String name : headers.keySet()) {
            String value = headers.get(name);
            if (value != null) {
                requestBuilder.a(name, value);
            }
        }

        if (additionalHeaders != null) {
            for (String name : additionalHeaders.keySet()) {
                String value = additionalHeaders.get(name);
                if (value != null) {
                    requestBuilder.a(name, value);
                }
            }
        }

        this.applyRequestMethod(requestBuilder, request);
        e0 okresponse = clientBuilder.a().a(requestBuilder.a()).f();
        int statusCode = okresponse.g();
        f0 responseBody = okresponse.a();
        InputStream content = responseBody != null ? responseBody.a() : null;
        int contentLength = responseBody != null ? (int) responseBody.f() : 0;
        u okheaders = okresponse.m();
        List<g_2> headerList = this.convertHeaders(okheaders);
        h_2 response = new h_2(statusCode, headerList, contentLength, content);
        return response;
    }

    private final List<g_2> convertHeaders(u headers) {
        List<g_2> headerList = new ArrayList<>();

        for (int i = 0, size = headers.size(); i < size; ++i) {
            String name = headers.e(i);
            String value = headers.f(i);
            g_2 header = new g_2(name, value);
            headerList.add(header);
        }

        return headerList;
    }

    // Maps the Volley request method onto the OkHttp request builder.
    private final void applyRequestMethod(c0.a builder, n_2<?> request) {
        String name;
        byte[] postBody;
        switch(request.l()) {
            case -1:
                postBody = request.e();
                if (postBody != null) {
                    String contentType = request.f();
                    x mediaType = x.f.a(contentType);
                    d0 requestBody = d0.a_4.a(postBody, mediaType, 0, postBody.length);
                    builder.c(requestBody);
                }
                break;
            case 0:
                builder.b();
                break;
            case 1:
                builder.c(this.buildRequestBody(request));
                break;
            case 2:
                builder.d(this.buildRequestBody(request));
                break;
            case 3:
                builder.a(this.buildRequestBody(request));
                break;
            case 4:
                builder.c();
                break;
            case 5:
                name = "OPTIONS";
                builder.a(name, (d0) null);
                break;
            case 6:
                name = "TRACE";
                builder.a(name, (d0) null);
                break;
            case 7:
                builder.b(this.buildRequestBody(request));
                break;
            default:
                break;
        }

    }

    private final d0 buildRequestBody(n_2<?> request) {
        byte[] body = request.e();
        d0 requestBody = body != null ? d0.a_4.a(body, x.f.b(request.f()), 0, body.length) : null;
        requestBody = requestBody != null ? requestBody : d0.a_4.a("", x.f.b(request.f()));
        return requestBody;
    }

    public OkHttpStack(z.a clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
