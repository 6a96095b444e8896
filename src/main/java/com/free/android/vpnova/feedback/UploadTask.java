/*
 * Builds a feedback archive and uploads it, returning the server's reply text or null. It first
 * clears the staging dir and the old archive and flushes statistics. When logging is enabled, it
 * copies the route log, the app log, a shared database and a per-user database into the staging
 * dir. It then zips that dir into feedbacktemp.zip and uploads it under a name built from the user
 * id and the current time, together with a hash token. With logging disabled, or on any failure
 * while zipping or uploading, the result is null.
 */
package com.free.android.vpnova.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.util.TimeUtil2;
import com.free.vpn.core.module.account.AccountFileUploader;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.system.DbModule;
import com.syvitia.util.FileUtil;
import com.syvitia.util.HashUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.ZipUtil;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.common.helper.AppInfo;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.libstatistics.control.StatisticsController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

public final class UploadTask implements Callable<String>{

    final Context context;
    final boolean logEnabled;

    public UploadTask(Context context, boolean logEnabled) {
        this.context = context;
        this.logEnabled = logEnabled;
    }

    @Override
    public String call() throws Exception {
        return uploadFeedback();
    }

    private String uploadFeedback() throws Exception{
        // Clears the staging dir and deletes any earlier archive first, so the new archive holds
        // only this run's files.
        FileUtil.cleanDir(AppInfo.getFeedbackTempDir());
        File outFile = new File(AppInfo.getFeedbackZipDir(), "feedbacktemp.zip");
        FileUtil.deleteFile(outFile, false);
        StatisticsManager sm = StatisticsManager.getInstance();
        StatisticsController.getInstance().flush(sm.mContext);
        if (logEnabled) {
            FileUtil.copyFile(context.getFileStreamPath("EVENT_ROUTE_PATH.txt"),
                    new File(AppInfo.getFeedbackTempDir() + File.separator + "route_log.txt"));
            FileUtil.copyFilePath(AppInfo.getLogPath(),
                    AppInfo.getFeedbackTempDir() + File.separator + "log.txt");

            // Falls back to the uid stored in preferences when the account id is empty or parses
            // to zero or less; the fallback default is "0".
            String uid = CoreHolder.getInstance().getAccountModule().getUserId();
            if(TextUtils.isEmpty(uid) || TimeUtil2.parseLong(uid) <= 0){
                uid = ConfigPrefs.getInstance().getString("app_useruid", "0");
            }
            // A failed database copy is only printed, so the archive is still built and uploaded
            // with whatever was copied.
            try{
                String DB_PATH = DbModule.getDatabaseDir(context);
                FileUtil.copyFilePath(DB_PATH + "link_sys.db",
                        AppInfo.getFeedbackTempDir() + File.separator + "link_sys.db");
                // The per-user database file is named by the uid alone; for example, uid 123
                // copies DB_PATH + "123".
                FileUtil.copyFilePath(DB_PATH + uid,
                        AppInfo.getFeedbackTempDir() + File.separator + uid);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {

                String sourceFile = AppInfo.getFeedbackTempDir() ;
                String destFile = AppInfo.getFeedbackZipDir();
                FileOutputStream dest = null;
                ZipOutputStream out = null;
                // The whole staging dir is zipped, and the empty prefix puts its entries at the
                // archive root.
                File fileOrDirectory = new File(sourceFile);
                File destPath = new File(destFile);
                if (!destPath.exists()) {
                    destPath.mkdirs();
                }
                String fileName = outFile.getName();

                dest = new FileOutputStream(new File(destFile, fileName));
                // 带有缓冲区的字节输出流：写到BufferedOutputStream的数据，会先放在缓冲区中，只有缓冲区写满了之后，或者调用了flush方法，才会把缓冲区中的数据写到本地文件里。
                // 缓冲区：缓冲区的本质就是一个特定大小的字节数组，当这个字节数组中装满了数据之后,才会一次性的写入到文件里面或者显示在控制台。这样就减少了对硬盘读写的次数，提高了对文件的读写效率。
                out = new ZipOutputStream(
                        new BufferedOutputStream(dest));

                // 将文件目录下的文件放入到压缩文件里
                ZipUtil.addToZip(out, fileOrDirectory, "");

                // Closing the stream writes the zip's central directory and flushes the buffer.
                // Uploading before this would send an incomplete archive.
                out.close();
                long time = System.currentTimeMillis();
                // For example, uid 123 and time 5000 give "feedback_123_5000.zip". This is both
                // the upload name and part of the hashed token.
                String ssType = "feedback" + "_" + uid + "_" + time +".zip";
                // The token hashes a fixed prefix joined with the archive name, so it changes
                // whenever the uid or time changes.
                String token = HashUtil.hash("YOUR_FEEDBACK_TOKEN_SECRET"+ssType);
                CoreHolder.getInstance().getAccountModule();
                String serverCall = AppConstants.FEEDBACK_UPLOAD_URL+"?name="+ssType +"&token="+token;
                String outString;
                String rep = AccountFileUploader.uploadFile(AppInfo.getFeedbackZipDir() + File.separator + "feedbacktemp.zip",
                        serverCall, ssType);
                // An empty reply becomes null, which ResultContinuation reports as a failure.
                if (!TextUtils.isEmpty(rep)) {
                    outString = rep;
                } else {
                    outString = null;
                }
                return outString;
            } catch (Exception e) {
                Logger.e("FeedbackPresenter submitFeedback Exception" + e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }
}
