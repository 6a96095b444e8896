/*
 * Turns one HTTP response or failure into one onResult call on a TypedCallback. A response's
 * encrypted data string is decrypted and parsed as BaseModel of T with the Gson type chosen by the
 * EnumType, and only its data goes to the callback. Failures map to the same codes as in
 * HttpObjSubscriber. A server code of -5 also resets a stored flag and posts an EventBus event.
 */
package com.free.vpn.core.httprequest.model;

import android.text.TextUtils;

import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.module.system.ConfigPrefs;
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

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

/**
 * 回调HttpSubscriber
 */
public class HttpSubscriber<T> extends BaseSubscriber<BaseModel<String>> {

    private TypeTokenTransform.EnumType mType;
    private final CallbackHolder<T> mApiCallback;

    public HttpSubscriber(TypedCallback<T> apiCallback, TypeTokenTransform.EnumType type) {
        this.mApiCallback = CallbackHolder.wrap(apiCallback);
        this.mType = type;
    }

    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {
        callback(e);
    }

    @Override
    public void onNext(BaseModel<String> response) {
        callback(response);
    }

    private void callback(BaseModel<String> response) {
        // Exceptions escaping the steps below, even one raised while reporting -1, are swallowed
        // by the outer catch.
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
                // The wrapper's code is passed with a fixed message and a null object, so an empty
                // payload with code 0 still reads as success.
                onResult(response.getCode(), "getData() is empty", null);
                return;
            }

            try {
                Gson gson = new Gson();
                Type type = TypeTokenTransform.getTypeToken(mType);
                String data = EncryptUtil.getInstance().decrypt(response.getData());
                // The result is cast to BaseModel. A token for a bare class such as ServerListInfo
                // fails here unless that class is a BaseModel, and then the catch reports -1 with
                // the raw payload.
                BaseModel<T> entity = gson.fromJson(data, type);

                if (entity.getCode() == 0) {
                    onResult(entity.getCode(), entity.getMsg(), entity.getData());
                } else {
                    // The data is passed even on a nonzero code, and the message carries the
                    // decrypted JSON for the log.
                    onResult(entity.getCode(), entity.getMsg() + ", json:" + EncryptUtil.getInstance().decrypt(response.getData()), entity.getData());
                }

            } catch (Exception e) {
                // The raw payload is reported, since decrypting it may be what failed.
                onResult(-1, e.getMessage() + ", json:" + response.getData(), null);
            }

        } catch (Exception e) {}
    }

    private void callback(Throwable e) {
        if (mApiCallback == null) {
            return;
        }
        // Network failures, meaning a "connect timed out" message or these five types, are split
        // apart below. For example, HTTP 404 gives -999, while an IllegalStateException falls here
        // and gives -1.
        if (!"connect timed out".equals(e.getMessage()) && !(e instanceof SocketTimeoutException)
                && !(e instanceof TimeoutException) && !(e instanceof NoRouteToHostException)
                && !(e instanceof HttpException) && !(e instanceof UnknownHostException)) {
            onResult(-1, e.getMessage(), null);
        } else {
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

    private void onResult(int code, String message, T obj) {
        // A missing callback drops the result, but the logging and the -5 handling below still
        // run.
        BaseCallback<T> ApiCallback = mApiCallback.get();
        if (ApiCallback != null) {
            ((TypedCallback) ApiCallback).onResult(code, message, obj);
        }
        if (code != 0) {
            Logger.e("HttpSubscriber", "HttpSubscriber ErrorCode:" + code + "," + message);
            // -5 can only come from a server code, because the failure paths give -1, 400, 500 or
            // -999. The flag is set to 0 and saved before the StatusCodes event with action
            // code704 is posted.
            if (code == -5) {
                ConfigPrefs.getInstance().putInt("key_loginout_flag", 0);
                ConfigPrefs.getInstance().save();
                StatusCodes action = new StatusCodes();
                action.action = StatusCodes.code704;
                EventBus.getDefault().post(action);
            }
        }
    }
}
