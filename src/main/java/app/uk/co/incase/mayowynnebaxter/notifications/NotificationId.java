/*
 * Hands out increasing ids per process, starting at 1; AtomicInteger gives concurrent callers
 * distinct values.
 */
package app.uk.co.incase.mayowynnebaxter.notifications;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationId {
    private final static AtomicInteger nextId = new AtomicInteger(0);

    public static int getID() {
        return nextId.incrementAndGet();
    }
}
