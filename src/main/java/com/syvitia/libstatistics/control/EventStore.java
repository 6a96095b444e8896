/*
 * Process-wide in-memory buffers for the agent's events: click counts, frame drops, page route
 * lines and session lines. Writers lock the buffer itself, and the drain code in
 * StatisticsController locks the same object, so an add never goes in between a write and the
 * clear that follows it.
 */
package com.syvitia.libstatistics.control;

import android.content.Context;

import com.syvitia.libstatistics.control.model.FrameEvent;
import com.syvitia.libstatistics.util.AgentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory event buffers. Each buffer is its own lock.
 */
public final class EventStore {
    private static final EventStore instance = new EventStore();

    /**
     * Click counts by event id.
     */
    public final Map<String, Integer> clickEvents = new HashMap<String, Integer>();

    /**
     * Frame drops by event id.
     */
    public final Map<String, FrameEvent> frameEvents = new HashMap<String, FrameEvent>();

    /**
     * Package-private so that StatisticsController can drain these lists under their own locks.
     */
    final List<String> pageEvents = new ArrayList<String>();
    final List<String> sessionEvents = new ArrayList<String>();

    private EventStore() {
    }

    public static EventStore getInstance() {
        return instance;
    }

    /**
     * Appends the click counts to EVENT_PATH.txt as "id*count+" items (the format
     * AgentUtils.mergeEventCounts reads) and empties the buffer.
     */
    public void saveClickEvents(Context context) {
        // The lock is held through the write and the clear, so no count added meanwhile is lost.
        synchronized (clickEvents) {
            if (clickEvents.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Integer> entry : clickEvents.entrySet()) {
                // {"a"=3, "b"=1} becomes "a*3+b*1+", in HashMap order, which is not guaranteed.
                builder.append(entry.getKey()).append('*').append(entry.getValue()).append('+');
            }
            AgentUtils.writeFile(context, builder.toString(), "EVENT_PATH.txt");
            // The buffer is emptied only after writeFile returns. If it throws, the counts stay
            // for the next try.
            clickEvents.clear();
        }
    }

    public void addPageEvent(String line) {
        synchronized (pageEvents) {
            pageEvents.add(line);
        }
    }

    public void addSessionEvent(String line) {
        synchronized (sessionEvents) {
            sessionEvents.add(line);
        }
    }
}
