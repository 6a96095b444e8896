/*
 * Dialog button handler that dismisses the dialog and finishes the fragment's activity, whichever
 * button was pressed.
 */
package com.free.android.vpnova.ui.main

import android.content.DialogInterface

class ExitDialogClickListener(private val fragment: MainFragment):DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss();
        fragment.safeActivity.finish();
    }

}
