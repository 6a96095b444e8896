/*
 * Frame-drop totals for one event id, merged as further measurements come in and written out in
 * the item format the frame file uses.
 */
package com.syvitia.libstatistics.control.model;

/**
 * Frame drops of one screen: skipped frames and their average count.
 */
public final class FrameEvent {
    public String eventId;
    public int skipFrame;
    public int aveCount;

    public FrameEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Merges another measurement of the same event (note the order: aveCount, then skipFrame).
     */
    public void conbindFrameEvent(int aveCount, int skipFrame) {
        // Both fields add up: skipFrame 3 and aveCount 2 merged with (aveCount 4, skipFrame 5)
        // give skipFrame 8 and aveCount 6.
        this.skipFrame += skipFrame;
        this.aveCount += aveCount;
    }

    /**
     * "eventId*skipFrame*aveCount+", the item format FrameReporter parses.
     */
    @Override
    public String toString() {
        // With those numbers and id "home" this gives "home*8*6+".
        return eventId + "*" + skipFrame + "*" + aveCount + "+";
    }
}
