package com.free.android.vpnova.feedback;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the upload reply into a callback: a "code" of 0 means success and any other code means
 * failure.
 */
public final class ResultContinuation implements Continuation<String, Void> {

    final FeedbackPresenter.FeedbackCallback callback;

    public ResultContinuation(FeedbackPresenter.FeedbackCallback callback) {
        this.callback = callback;
    }

    @Override
    public Void then(Task<String> task) throws Exception {
        return parseResult(task);
    }
    private Void parseResult(Task<String> task) throws Exception {
        String json = task.getResult();
        // A null reply, a reply that is not JSON, or one without "code" fires no callback at all,
        // so the caller hears neither success nor failure.
        if(json != null) {
            try {
                JSONObject jObj = new JSONObject(json);
                int code = jObj.getInt("code");
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            } catch (JSONException e) {
                Logger.e("FeedbackPresenter submitFeedback JSONException" + e.toString());
            }
        }
        return null;
    }
}
