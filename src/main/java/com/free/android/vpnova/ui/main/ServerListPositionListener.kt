/*
 * Scrolls the fragment's recycler view to the position the adapter reports as selected.
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.ui.vpnconnect.adapter.listener.PositionListener

class ServerListPositionListener(private val fragment: MainFragment): PositionListener {
    override fun onPositionSelected(position: Int) {
        fragment.recyclerView.scrollToPosition(position);
    }

}
