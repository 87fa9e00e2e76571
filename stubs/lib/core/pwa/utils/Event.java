/*
 * Stand-in for PACE's PWA kit (not served): a LiveData value that is to be handled once.
 */
package lib.core.pwa.utils;

public class Event<T> {
    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /** The content the first time, then null. */
    public synchronized T getContent() {
        if (handled) return null;
        handled = true;
        return content;
    }
}
