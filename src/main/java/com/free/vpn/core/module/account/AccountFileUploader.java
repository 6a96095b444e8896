/*
 * Uploads a local file by HTTP POST, streaming its bytes as the request body and returning the
 * first line of the reply. Before any network work it checks for a positive user id and, without
 * one, deletes the file and returns null; an exception during the transfer yields an empty string
 * instead.
 */
package com.free.vpn.core.module.account;

import android.text.TextUtils;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.util.TimeUtil2;
import com.syvitia.util.FileUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountFileUploader extends BaseModule {
    public static String uploadFile(final String path, String url, String params) {
        String res;
        String mUserId = CoreHolder.getInstance().getAccountModule().getUserId();
        // The stored "app_useruid" preference is consulted only when the account id is empty and
        // also parses to 0 or less; a non-empty account id is used as is, so one that parses to 0
        // or less fails the check and the file is removed.
        if (TimeUtil2.parseInt(TextUtils.isEmpty(mUserId) && TimeUtil2.parseInt(mUserId) <= 0
                ? ConfigPrefs.getInstance().getString("app_useruid", "0") : mUserId) <= 0) {
            FileUtil.deleteFile(path);
            return null;
        }
        try {

            File file = new File(path);
            URL urlObj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            // Chunked mode sends the body as it is written instead of buffering the whole file in
            // memory to learn its length.
            con.setChunkedStreamingMode(128 * 1024);// 128K
            con.setRequestMethod("POST");

            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("Charsert", "UTF-8");
            con.setConnectTimeout(50000);

            // The params value goes into both the Content-Type and a fileName header; the body
            // itself carries only the raw file bytes, copied 2048 at a time.
            con.setRequestProperty("Content-Type", "multipart/form-data;file=" + params);
            // 设置文件名称
            con.setRequestProperty("fileName", params);
            con.connect();

            OutputStream ot = new DataOutputStream(con.getOutputStream());

            DataInputStream in = new DataInputStream(new FileInputStream(file));

            byte[] bufferOut = new byte[2048];
            int bytes;
            while ((bytes = in.read(bufferOut)) != -1) {
                ot.write(bufferOut, 0, bytes);
            }
            in.close();
            ot.flush();
            ot.close();
            // 取得返回信息
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            // Only the first reply line is read; an empty reply gives null.
            res = br.readLine();

        } catch (Exception e) {
            // 发送文件数据发生异常
            e.printStackTrace();
            return "";
        }
        return res;
    }
}
