/*
 * Declares the callback that reports whether a feedback upload succeeded or failed.
 */
package com.free.android.vpnova.feedback;

public final class FeedbackPresenter {

    public interface FeedbackCallback {

        void onSuccess();

        void onFailure();
    }
}
