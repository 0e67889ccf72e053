/*
 * Stand-in for the ad-tracking SDK, an outside ad service that is not rebuilt here. It does no
 * tracking: it only records each event id it is handed, so a run or a test can read them back.
 */
package aiad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AiadTracker {

    private static final List<Long> SENT_EVENTS = new CopyOnWriteArrayList<Long>();

    private AiadTracker() {
    }

    public static void sendEvent(final long eventId) {
        SENT_EVENTS.add(eventId);
    }

    public static List<Long> getSentEvents() {
        return SENT_EVENTS;
    }
}
