package com.free.android.vpnova.feedback;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the upload reply into a callback: a "code" of 0 means success; any other code, and a
 * null, empty or unreadable reply (the task failed), means failure.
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
                callback.onFailure();
            }
        } else {
            callback.onFailure();
        }
        return null;
    }
}
