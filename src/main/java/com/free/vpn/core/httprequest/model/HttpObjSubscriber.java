/*
 * Turns one HTTP response or failure into one onResult call on an ObjectCallback. For a response,
 * the encrypted data string is decrypted and parsed with the Gson type chosen by the EnumType, and
 * the whole parsed CodeModel is handed over. A failure is mapped to a status code instead. Nonzero
 * codes are also logged.
 */
package com.free.vpn.core.httprequest.model;

import android.text.TextUtils;

import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.module.vpnconnect.model.CodeModel;
import com.free.vpn.core.util.EncryptUtil;
import com.google.gson.Gson;
import com.syvitia.framework.task.callback.BaseCallback;
import com.syvitia.framework.task.manager.impl.CallbackHolder;
import com.syvitia.util.Logger;

import java.lang.reflect.Type;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

/**
 * 回调HttpSubscriber
 */
public class HttpObjSubscriber<T> extends BaseSubscriber<BaseModel<String>> {

    private TypeTokenTransform.EnumType mType;
    private final CallbackHolder<T> mApiCallback;

    public HttpObjSubscriber(ObjectCallback<T> apiCallback, TypeTokenTransform.EnumType type) {
        this.mApiCallback = CallbackHolder.wrap(apiCallback);
        this.mType = type;
    }

    /**
     * Completion does nothing, so a stream that completes without onNext never reaches the
     * callback.
     */
    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {
        Logger.e("Subscriber onError :" + e.getMessage());
        callback(e);
    }

    @Override
    public void onNext(BaseModel<String> response) {
        callback(response);
    }

    /**
     * The outer catch drops any exception that escapes, including one thrown while reporting -1
     * below.
     */
    private void callback(BaseModel<String> response) {
        try {
            if (mApiCallback == null) {
                return;
            }

            if (response == null) {
                onResult(-1, null, null);
                return;
            }

            // 数据为空时
            if (TextUtils.isEmpty(response.getData())) {
                // An empty data field reports the wrapper's own code with no message and no
                // object, for example 0 and null.
                onResult(response.getCode(), null, null);
                return;
            }

            try {
                Gson gson = new Gson();
                Type type = TypeTokenTransform.getTypeToken(mType);
                String data = EncryptUtil.getInstance().decrypt(response.getData());
                // Gson's result is cast to CodeModel, so the EnumType must name a type that is
                // one. A mismatch, or a null result from parsing a JSON null, ends in the catch
                // with -1.
                CodeModel codeModel = gson.fromJson(data, type);

                if (codeModel.getCode() == 0) {
                    onResult(codeModel.getCode(), codeModel.getMsg(), codeModel);
                } else {
                    // A nonzero code gets the decrypted JSON appended, so code 3 with msg "x"
                    // gives "x, json:{...}". The object is still passed.
                    onResult(codeModel.getCode(), codeModel.getMsg() + ", json:" + EncryptUtil.getInstance().decrypt(response.getData()), codeModel);
                }

            } catch (Exception e) {
                // This catch also covers an exception thrown by the caller's own onResult above,
                // which then gets a second call with code -1.
                Logger.e("callback exception :" + e.getMessage());
                // The raw payload is reported, since decrypting it may be what failed.
                onResult(-1, e.getMessage() + ", json:" + response.getData(), null);
            }

        } catch (Exception e) {}
    }

    private void callback(Throwable e) {
        if (mApiCallback == null) {
            return;
        }

        // A "connect timed out" message or one of these five exception types counts as a network
        // failure. Anything else, such as an IllegalStateException, reports -1.
        if (!"connect timed out".equals(e.getMessage()) && !(e instanceof SocketTimeoutException)
                && !(e instanceof TimeoutException) && !(e instanceof NoRouteToHostException)
                && !(e instanceof HttpException) && !(e instanceof UnknownHostException)) {
            onResult(-1, e.getMessage(), null);
        } else {
            // HTTP 400 and 500 keep their status. Other statuses such as 404, and the non-HTTP
            // network failures, become -999.
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                if (httpException.code() == 400) {
                    onResult(400, e.getMessage(), null);
                } else if (httpException.code() == 500) {
                    onResult(500, e.getMessage(), null);
                } else {
                    onResult(-999, e.getMessage(), null);
                }
            } else {
                onResult(-999, e.getMessage(), null);
            }
        }
    }

    private void onResult(int code, String msg, Object obj) {
        // If the holder yields no callback, the result is dropped, though nonzero codes are still
        // logged.
        BaseCallback<T> ApiCallback = mApiCallback.get();
        if (ApiCallback != null) {
            ((ObjectCallback) ApiCallback).onResult(code, msg, obj);
        }
        if (code != 0) {
            Logger.e("HttpSubscriber", "HttpSubscriber ErrorCode:" + code + "," + msg);
        }
    }
}
