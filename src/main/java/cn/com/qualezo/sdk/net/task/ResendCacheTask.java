/*
 * Replays cached requests from the app's files directory when the network is up. Each m_resend_
 * file carries a yyyyMMddHHmmss stamp in its name, and its content holds the method, URL and body
 * joined by |||. Stale files are deleted without being sent. The rest are sent as GET or POST and
 * deleted once the call returns without throwing, while a failed replay stays for a later scan.
 */
package cn.com.qualezo.sdk.net.task;

import android.content.Context;

import cn.com.qualezo.sdk.base.enums.HttpType;
import cn.com.qualezo.sdk.util.HttpUtil;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发送缓存文件
 */
public class ResendCacheTask implements Runnable {
    private Context context;
    private final int expireSeconds = 24 * 60 * 60;

    public ResendCacheTask(Context context) {
        this.context = context;
    }

    /**
     * @param timeStr 格式为yyyyMMddHHmmss
     * @return 时间在24小时以内或无法解析时返回true
     */
    private boolean isExpired(String timeStr) {
        // Starts true so that an unparseable stamp still counts as sendable; only a parsed age
        // over expireSeconds yields false, which the caller treats as expired.
        boolean result = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date expireDate = simpleDateFormat.parse(timeStr);
            Date current = new Date();
            // The difference is truncated to whole seconds: a stamp 30 hours old gives 108000 >
            // 86400 and returns false, while one exactly 24 hours old gives 86400, which is not
            // greater, and stays true.
            if ((current.getTime() - expireDate.getTime()) / 1000 > expireSeconds) {
                result = false;
            }

        } catch (ParseException e) {
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        File filesDir = context.getFilesDir();
        MLogUtil.addLog("线程扫描缓存文件并发送监测消息");
        // Without a network the whole scan is skipped, so no file is sent or deleted until a later
        // run.
        if (!StreamUtil.isNetworkAvailable(context)){
            MLogUtil.addLog("发送缓存消息,网络未连接，等待下次扫描");
            return;
        }
        if (filesDir.exists() && filesDir.isDirectory()) {
            for (File resendFile : filesDir.listFiles()) {
                String fileName = resendFile.getName();
                // Requires at least 23 characters, so that the 9-character prefix plus the
                // 14-character stamp fits the substring below.
                if (fileName.startsWith("m_resend_") && fileName.length() > ("m_resend_".length() + 13)) {
                    String timeStr = fileName.substring("m_resend_".length(), "m_resend_".length() + 14);
                    boolean isExpire = isExpired(timeStr);
                    if (!isExpire) {
                        MLogUtil.addLog(fileName + "缓存消息文件已过期，删除");
                        resendFile.delete();
                        continue;
                    }
                    try {
                        FileInputStream fis = context.openFileInput(fileName);
                        String content = StreamUtil.readString(fis);
                        // Content with fewer than three |||-separated parts throws at args[2]; the
                        // catch logs it and the file is kept.
                        String[] args = content.split("\\|\\|\\|");
                        String method = args[0];
                        String url = args[1];
                        String bodyStr = args[2];
                        if (method.equalsIgnoreCase(HttpType.GET.getValue())) {
                            HttpUtil.httpGet(url);
                        } else {
                            HttpUtil.httpPost(url, bodyStr);
                        }
                        // The file is deleted whatever the server answered, since the HttpUtil
                        // results are not examined.
                        resendFile.delete();
                    } catch (Exception e) {
                        MLogUtil.addLog("发送缓存消息异常  e=" + e.getMessage());
                    }
                }
            }
        }
    }
}
