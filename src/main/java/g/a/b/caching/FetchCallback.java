package g.a.b.caching;

import kotlin.jvm.functions.Function1;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bridges an OkHttp callback to the completion. OkHttp calls it on a background thread, so
 * completions must not touch UI directly.
 */
public final class FetchCallback implements Callback {
    final Function1 completion;
    
    @java.lang.Override()
    public void onFailure(@org.jetbrains.annotations.NotNull()
    Call call, @org.jetbrains.annotations.NotNull()
    java.io.IOException e) {
        Object failure = Results.failure(e);
        completion.invoke(failure);
    }
    
    @java.lang.Override()
    public void onResponse(@org.jetbrains.annotations.NotNull()
    Call call, @org.jetbrains.annotations.NotNull()
    Response response) throws IOException {
        // Only a successful HTTP status with a body counts as success; an error page or a missing
        // body becomes a failure. bytes() reads the whole body into memory.
        ResponseBody body = response.body();
        byte[] bytes;
        if (body != null) {
            try {
                bytes = body.bytes();
            } catch (IOException e) {
                // A body that breaks off fails the fetch; thrown, OkHttp would only log it
                onFailure(call, e);
                return;
            }
        } else {
            bytes = null;
        }
        if (bytes != null && response.isSuccessful()) {
            completion.invoke(Results.success(bytes));
        } else {
            Object failure = Results.failure(new Exception(bytes == null ? "Request returned with no content" : "Request returned with status " + response.code()));
            completion.invoke(failure);
        }
    }
    
    FetchCallback(@org.jetbrains.annotations.NotNull()
    Function1 completion) {
        super();
        this.completion = completion;
    }
}
