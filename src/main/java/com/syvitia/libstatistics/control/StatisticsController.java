/*
 * Drains the EventStore buffers into the agent's internal files. Each drain locks its buffer,
 * joins the entries into one text, hands it to a file writer, and clears the buffer only after
 * that. Page and session lines both go to ROUTE_FILE.
 */
package com.syvitia.libstatistics.control;

import android.content.Context;

import com.syvitia.libstatistics.control.model.FrameEvent;
import com.syvitia.libstatistics.file.FileUtil;

import java.util.List;

/**
 * Writes the event buffers to the agent's files: clicks to EVENT_PATH.txt, frame drops to
 * EVENT_FRAME_PATH.txt, page route and session lines to EVENT_ROUTE_PATH.txt.
 */
public final class StatisticsController {
    /**
     * Shared by page lines and session lines, which end up interleaved in one file in flush order.
     */
    public static final String ROUTE_FILE = "EVENT_ROUTE_PATH.txt";

    private static final StatisticsController instance = new StatisticsController();

    private StatisticsController() {
    }

    public static StatisticsController getInstance() {
        return instance;
    }

    /**
     * Writes every buffer.
     */
    public void flush(Context context) {
        // A null context skips every buffer here; the single-buffer methods pass it straight on.
        if (context == null) {
            return;
        }
        flushEvents(context);
        flushFrames(context);
        flushPages(context);
        flushSessions(context);
    }

    public void flushEvents(Context context) {
        EventStore.getInstance().saveClickEvents(context);
    }

    public void flushFrames(Context context) {
        EventStore store = EventStore.getInstance();
        synchronized (store.frameEvents) {
            if (store.frameEvents.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (FrameEvent event : store.frameEvents.values()) {
                // Each FrameEvent ends itself with '+', so two events give "a*3*2+b*1*0+".
                builder.append(event.toString());
            }
            FileUtil.writeText(context, builder.toString(), "EVENT_FRAME_PATH.txt");
            store.frameEvents.clear();
        }
    }

    public void flushPages(Context context) {
        writeLines(context, EventStore.getInstance().pageEvents);
    }

    public void flushSessions(Context context) {
        writeLines(context, EventStore.getInstance().sessionEvents);
    }

    private static void writeLines(Context context, List<String> lines) {
        // Callers pass the EventStore lists, whose add methods lock the same objects.
        synchronized (lines) {
            if (lines.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                // One line per entry, each ending in '\n': ["x", "y"] becomes "x\ny\n".
                builder.append(line).append('\n');
            }
            FileUtil.writeText(context, builder.toString(), ROUTE_FILE);
            lines.clear();
        }
    }
}
