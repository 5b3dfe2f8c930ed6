/*
 * Static helpers that carry out device requests for web ad content: building a microphone blow
 * controller, saving a bitmap as JPEG and announcing it to the media scanner, vibrating for one
 * duration or a pattern, opening the system calendar with a prefilled event, and starting a
 * shortcut install on a background thread. createWebHandler, vibrate and addShortcut first check a
 * permission and do nothing useful without it. addCalendarEvent and the shortcut thread log
 * failures, while savePicture passes IOException up to its caller.
 */
package cn.com.qualezo.sdk.show.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.CalendarContract;

import cn.com.qualezo.sdk.show.base.BlowController;
import cn.com.qualezo.sdk.show.views.MplusWebView;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.PermissionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Device actions requested by ad web content: microphone, pictures, vibration, calendar and shortcuts.
 */
public class MplusDeviceActions {
    /**
     * 创建监听麦克风点击处理</br>
     * Create a listening microphone click Processing
     */
    public static synchronized BlowController createWebHandler(Context context, MplusWebView mplusWebView) {

        //创建麦点击处理内容
        if (!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            // Null means RECORD_AUDIO is not granted, so callers must check the result before use.
            return null;
        }

        // The WebViewHandler is created on the calling thread, so blow messages are delivered on
        // that thread's looper before reaching the web view.
        return new BlowController(new WebViewHandler(mplusWebView));
    }

    /**
     * Save the picture to the album</br>
     * 照片保存相册
     */
    public static void savePicture(Context context, Bitmap bitmap, String name) throws IOException {

        // Files land in the app's external cache under savePic, for example
        // savePic/picture-<millis>.jpg when called from StorePictureThread.
        String dirPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "savePic";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirPath, name);
        // An existing file with the same name is reused and overwritten by the stream below.
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
        // Always written as JPEG at quality 80, whatever format the picture was downloaded in.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOut);
        fileOut.flush();
        fileOut.close();

        // The scan broadcast lets the media store index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * get device vibration function</br>
     * 控制设备震动
     */
    public static void vibrate(Context context, String millis) {
        // Without the VIBRATE permission the call does nothing.
        if (PermissionUtil.hasPermission(context, Manifest.permission.VIBRATE)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A plain value such as "500" vibrates once for 500 ms.
            if (millis.split(",").length == 1 && !millis.startsWith("[")) {
                vibrator.vibrate(Integer.parseInt(millis));
            } else {
                // Otherwise the first and last characters are dropped as brackets: "[100,200,300]"
                // becomes "100,200,300".
                millis = millis.substring(1, millis.length());
                millis = millis.substring(0, millis.length() - 1);
                String[] millis_array = millis.split(",");
                long[] pattern = new long[millis_array.length + 1];
                // The leading 0 is the initial off delay of an Android pattern, so "[100,200,300]"
                // gives {0,100,200,300}: start at once, vibrate 100 ms, pause 200 ms, vibrate 300
                // ms.
                pattern[0] = 0l;
                for (int i = 0; i < millis_array.length; i++) {
                    pattern[i + 1] = Long.parseLong(millis_array[i]);
                }

                // Repeat index -1 plays the pattern a single time.
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    public static synchronized void addCalendarEvent(Context context, String eventSummary,
                                                     String eventDescription, String eventLocation, String start, String end, String allDay, String recurrence) {
        try {
            // Both times default to now and stay so unless start and end both parse.
            long startMillis = new Date().getTime();
            long endMillis = new Date().getTime();
            try {
                // Both strings must match this pattern and are read in the default time zone; if
                // either fails, neither time is taken from the input.
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startTime = dfs.parse(start);
                Date endTime = dfs.parse(end);
                GregorianCalendar calendarStart = new GregorianCalendar();
                calendarStart.setTime(startTime);
                startMillis = calendarStart.getTimeInMillis();
                GregorianCalendar calendarEnd = new GregorianCalendar();
                calendarEnd.setTime(endTime);
                endMillis = calendarEnd.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only "true" in any letter case gives true; null or other text gives false.
            boolean allDayEvent = Boolean.parseBoolean(allDay);

            Intent intent;
            // On API 14 and up the insert intent is preferred, falling back to edit when no
            // activity resolves it; below 14 only edit is used.
            if (Build.VERSION.SDK_INT >= 14) {
                intent = new Intent(Intent.ACTION_INSERT);
                if (context.getPackageManager().queryIntentActivities(intent, 32).size() == 0) {
                    MLogUtil.addErrorLog("addcalendar SDK_INT>4.0 没找到ACTION_INSERT 使用 ACTION_EDIT");
                    intent = new Intent(Intent.ACTION_EDIT);
                }
            } else {
                intent = new Intent(Intent.ACTION_EDIT);
            }
            // The recurrence text goes into the "rrule" extra as given; a null recurrence throws
            // here and is caught and logged below, so no activity starts.
            intent.setType("vnd.android.cursor.item/event")
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDayEvent)
                    .putExtra(CalendarContract.Events.TITLE, eventSummary)
                    .putExtra(CalendarContract.Events.DESCRIPTION, eventDescription)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation)
                    .putExtra("rrule", recurrence.toString());
            // If no activity handles the intent, startActivity throws ActivityNotFoundException,
            // which the catch below logs.
            context.startActivity(intent);
        } catch (Exception e) {
            MLogUtil.addErrorLog(e.getMessage());
        }
    }


    /**
     * Add short-cut
     */
    public static synchronized void addShortcut(Context context, String jsonData) {

        // Without the launcher's install-shortcut permission the request is dropped silently.
        boolean hasPermission = PermissionUtil.hasPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT");
        if (!hasPermission) {
            return;
        }

        // Runs on a new thread because the icon is downloaded over the network.
        ShortcutInstallThread installThread = new ShortcutInstallThread(jsonData, context);
        installThread.start();
    }
}
