/*
 * LiveData whose only posted value is null, obtained through the static Companion.create(). The
 * constructors that take a Kotlin DefaultConstructorMarker only forward to the private no-argument
 * constructors.
 */
package app.util;

import androidx.lifecycle.LiveData;

/**
 * A LiveData class that has {@code null} value.
 */
public final class AbsentLiveData<T> extends LiveData<T> {
    private AbsentLiveData() {
        // postValue hands the value to the main thread later, so observers receive null after a
        // posted task runs rather than during construction.
        postValue(null);
    }

    public AbsentLiveData(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final <T> LiveData<T> create() {
            return new AbsentLiveData<>(null);
        }
    }

    public static final Companion Companion = new Companion(null);
}
