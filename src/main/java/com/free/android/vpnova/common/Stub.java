/*
 * Turns an ACRA crash report into the crash-log file. create hands ACRA a new CrashLogSender,
 * whose send overwrites the file at DeviceIdHelper.getCrashLogPath with the report's stack trace
 * as UTF-8 bytes. A failed write reaches ACRA as a ReportSenderException.
 */
package com.free.android.vpnova.common;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.helper.DeviceIdHelper;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ACRA's report sender factory (MyApplication's annotation). Its sender keeps the crash's stack
 * trace in the crash log; the next start sends that log as a CrashReport (AppController), which
 * deletes it once sent.
 */
public final class Stub implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        // The sender keeps no state, so a new instance per call costs nothing; the context comes
        // back to it through send.
        return new CrashLogSender();
    }

    static final class CrashLogSender implements ReportSender {

        /**
         * Replaces the crash log with this crash's stack trace, so the log holds the latest crash
         * only. A report without a stack trace leaves the log as it is.
         */
        @Override
        public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
            String stackTrace = errorContent.getProperty(ReportField.STACK_TRACE);
            // Both null and "" count as empty here, so such a report neither creates nor truncates
            // the log.
            if (TextUtils.isEmpty(stackTrace)) {
                return;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(DeviceIdHelper.getCrashLogPath(context), false);
                out.write(stackTrace.getBytes("UTF-8"));
            } catch (IOException e) {
                throw new ReportSenderException("Cannot write the crash log", e);
            } finally {
                // close runs in finally, so the file is released even when the write throws. A
                // close failure is dropped so it cannot replace the write's own exception or turn
                // a good write into a failed send.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
