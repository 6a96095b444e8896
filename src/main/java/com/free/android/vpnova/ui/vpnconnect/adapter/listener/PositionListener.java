/*
 * Callback that receives the int position of a selection.
 */
package com.free.android.vpnova.ui.vpnconnect.adapter.listener;

public interface PositionListener {
     void onPositionSelected(int position);
}
