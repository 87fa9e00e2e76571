package app.util;

import androidx.lifecycle.LiveData;

/**
 * A LiveData class that has {@code null} value.
 */
@j.n_2(d1 = "\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u0004*\u0004\b\0\u0010\u00012\b\u0012\u0004\u0012\u0002H\u00010\u0002:\u0001\u0004B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0003\u00a8\u0006\u0005", d2 = {"Lcom/zenvoto/mobile_terminal/helpers/AbsentLiveData;", "T", "Landroidx/lifecycle/LiveData;", "()V", "Companion", "app_genolAppRelease"}, mv = {1, 1, 15})
public final class AbsentLiveData<T> extends LiveData<T> {
    private AbsentLiveData() {
        a(null);
    }

    public AbsentLiveData(j.i0.d.g_2 $constructor_marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(j.i0.d.g_2 $constructor_marker) {
            this();
        }

        public final <T> LiveData<T> create() {
            return new AbsentLiveData<>(null);
        }
    }

    public static final Companion Companion = new Companion(null);
}
