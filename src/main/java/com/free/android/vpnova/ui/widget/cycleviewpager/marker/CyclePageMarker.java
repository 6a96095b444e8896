/*
 * Declares an empty interface with no methods; implementing it only tags a type.
 */
package com.free.android.vpnova.ui.widget.cycleviewpager.marker;

public interface CyclePageMarker {
}
