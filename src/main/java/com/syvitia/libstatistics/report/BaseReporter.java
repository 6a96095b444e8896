/*
 * Runs the shared send cycle for periodic statistics reports. report asks the subclass whether
 * data is due, has it build the report text, prepends the RequestHeader line and hands the whole
 * string to RequestSender. The send is asynchronous, so onSuccess or onError runs later from the
 * callback, not inside report.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.syvitia.libstatistics.network.ReportFailureHandler;
import com.syvitia.libstatistics.network.RequestSender;
import com.syvitia.libstatistics.util.AgentUtils;

/**
 * @description 基础数据发送处理类
 */
public abstract class BaseReporter {

    /**
     * 一些需要发送的扩展数据，也就是后台的 RequestBody.body
     */
    private String summary;

    /**
     * 数据发送完成
     */
    protected abstract void onSuccess(Context context);

    /**
     * 数据发送失败
     */
    public abstract void onError(Context context, String ex);

    /**
     * @return 是否有需要发送的数据
     */
    protected abstract boolean hasPendingData(Context context);

    /**
     * Called only after hasPendingData returned true, so it may rely on fields that method filled
     * in.
     */
    protected abstract String buildSummary(Context context);

    @Deprecated
    public final synchronized void report(final Context context) {
        if(hasPendingData(context)){

            // The summary is rebuilt on every call so the current pending data is reported.
            summary = buildSummary(context);

            String body ;
            try {
                // 组装RequestHeader
                body = RequestHeader.load(context).buildRequestBody(context, summary);
            } catch (Exception e) {
                // A header failure, such as an empty summary, goes to onError and nothing is sent.
                onError(context, e.getMessage());
                return;
            }

            // The header ends with a newline, so the request is the header line followed by the
            // summary.
            String urlRequest = body + summary ;

            RequestSender.send(context, urlRequest, AgentUtils.getUrl(context), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ReportFailureHandler.getInstance();
                    ReportFailureHandler.onReportFailed(context);

                    onError(context, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    // Success is judged by the HTTP reason phrase matching "ok" in any letter
                    // case; any other phrase takes the same failure path as a failed call.
                    if(!"ok".equalsIgnoreCase(response.message())){
                        ReportFailureHandler.getInstance();
                        ReportFailureHandler.onReportFailed(context);

                        onError(context, "respone != ok");
                        return;
                    }
                    onSuccess(context);
                }
            });
        }
    }

}
