/*
 * Stand-in for PACE's PWA kit (not served): a value handed from a callback thread to a thread that
 * waits for it. The first set() counts; get() waits until then.
 */
package lib.core.pwa.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BlockingResult<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public synchronized void set(T result) {
        if (latch.getCount() > 0) {
            value = result;
            latch.countDown();
        }
    }

    public T get() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return value;
    }

    public T get(long timeout, TimeUnit unit) throws TimeoutException {
        try {
            if (!latch.await(timeout, unit)) throw new TimeoutException();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TimeoutException();
        }
        return value;
    }
}
