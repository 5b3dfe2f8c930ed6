/*
 * Background worker that reads title, icon and url from a JSON string, downloads the icon and
 * broadcasts the launcher install-shortcut intent so a home-screen shortcut opens the url. Any
 * failure is logged with the exception text.
 */
package cn.com.qualezo.sdk.show.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.com.qualezo.sdk.show.util.CookieHttpLoader;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import org.json.JSONObject;

final class ShortcutInstallThread extends Thread {
    final String jsonData;
    final Context context;
    ShortcutInstallThread(String jsonData, Context context) {
        this.jsonData = jsonData;
        this.context=context;
    }
    public void run() {
        try {
            JSONObject jsonobject=new JSONObject(jsonData);
            String name=StreamUtil.getJsonString(jsonobject,"title");
            String bookmarkIconUrl=StreamUtil.getJsonString(jsonobject,"icon");
            String clickurl=StreamUtil.getJsonString(jsonobject,"url");

            // The network load happens here, which is why the work runs off the caller's thread.
            byte[] HtmlByte= CookieHttpLoader.loadBytes(bookmarkIconUrl);
        /* 通过数组获取的BitMap的值 */
            Bitmap bookmarkIcon=StreamUtil.bytesToBitmap(HtmlByte);
            Uri uri = Uri.parse(clickurl);
            // Legacy launcher broadcast; only launchers listening for this action act on it.
            Intent installShortCut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            installShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
            /* 快捷方式的小图标 */
            installShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bookmarkIcon);
            /* 快捷方式的动作 */
            Intent shortCutIntent = new Intent();
            // The shortcut's own intent carries only the url as data, with no action or component
            // set.
            shortCutIntent.setData(uri);
            installShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortCutIntent);
            context.sendBroadcast(installShortCut);
        } catch (Exception e) {
            MLogUtil.addErrorLog("addbaseBookmark error:"+e.toString());
        }
    }
}
