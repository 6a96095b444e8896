/*
 * Maps numeric error codes to localized message strings from app resources, using a context held
 * in a static field. getErrorMessage delegates to buildErrorMessage with no argument list, so the
 * args parameter plays no part. Several codes share one message, and unlisted codes produce text
 * only when a config flag allows it.
 */
package com.syvitia.app.framework.wl.errors;

import android.content.Context;

import com.freevpn.android.nova.R;
import com.syvitia.util.AdConfig;

import java.util.List;

/**
 * Description: 错误码字符
 * <p/>
 */
public final class ErrorMessages {
    /**
     * Must be set before any lookup; while it is null every code yields an empty string.
     */
    public static Context appContext;

    public static String getErrorMessage(int code) {
        return buildErrorMessage(appContext, code, null);
    }

    private static String buildErrorMessage(Context appContext, int code, List<String> args) {
        String errorMessage = "";
        if (appContext == null) {
            return errorMessage;
        }

        // Codes are grouped by resource: -999 and -1 share the system message, -4 and -2 share the
        // argument message, and every other listed code maps to its own string.
        switch (code) {
            case -999:
            case -1:
                errorMessage = appContext.getString(R.string.err_txt_sys);
                break;
            case -4:
            case -2:
                errorMessage = appContext.getString(R.string.err_txt_arg);
                break;
            case -108:
                errorMessage = appContext.getString(R.string.password_txt_tips);
                break;
            case -102:
                errorMessage = appContext.getString(R.string.register_txt_tips2);
                break;
            case -101:
                errorMessage = appContext.getString(R.string.register_txt_tips1);
                break;
            case -110:
                errorMessage = appContext.getString(R.string.account_txt_tips1);
                break;
            case -103:
                errorMessage = appContext.getString(R.string.register_txt_tips3);
                break;
            case -104:
                errorMessage = appContext.getString(R.string.register_txt_tips4);
                break;
            case -105:
                errorMessage = appContext.getString(R.string.register_txt_tips5);
                break;
            case -402:
                errorMessage = appContext.getString(R.string.offer_txt_tips1);
                break;
            case -202:
                errorMessage = appContext.getString(R.string.offer_txt_tips);
                break;
            case -201:
                errorMessage = appContext.getString(R.string.checkin_btn_checkedin);
                break;
            case -204:
                errorMessage = appContext.getString(R.string.invitecode_txt_tips1);
                break;
            case -203:
                errorMessage = appContext.getString(R.string.invitecode_txt_tips2);
                break;
            case -107:
                errorMessage = appContext.getString(R.string.login_txt_tips2);
                break;
            case -106:
                errorMessage = appContext.getString(R.string.login_txt_tips1);
                break;
            // Any unlisted code, for example 0 or -300, returns the unified server message when
            // AdConfig.showServerError is set and an empty string otherwise.
            default:
                if (AdConfig.showServerError) {
                    errorMessage = appContext.getString(R.string.error_unified_server_txt);
                }
                break;
        }
        return errorMessage;
    }
}
