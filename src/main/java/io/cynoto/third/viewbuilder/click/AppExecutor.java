package io.cynoto.third.viewbuilder.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.Utils;

/**
 * Opens an installed app; the action's URI is the app's package name. A package that is not
 * installed opens nothing.
 */
public class AppExecutor implements ClickExecutor {
    @Override
    public void click(ClickAction ca) {
        String packageName = ca.getUri();
        Context context = Global.getContext();
        if (TextUtils.isEmpty(packageName) || !Utils.checkPackage(context, packageName)) {
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ErrorUtils.error(e);
        }
    }
}
