/*
 * Immutable outcome of a request for LiveData consumers: a Status, optional data and an optional
 * message. The Companion's success and error factories build it.
 */
package app.model;

// The answer of a request for a LiveData: its status, its data and, on error, a message.
public final class Resource<T> {
    public static final Companion Companion = new Companion();
    private final Status status;
    private final T data;
    private final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public final Status getStatus() {
        return status;
    }

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public static final class Companion {
        public final <T> Resource<T> success(T data) {
            // A success always carries a null message.
            return new Resource<>(Status.SUCCESS, data, null);
        }

        /**
         * An error can still carry data, which is stored unchanged beside the message.
         */
        public final <T> Resource<T> error(String message, T data) {
            return new Resource<>(Status.ERROR, data, message);
        }

        private Companion() {
        }
    }
}
