/*
 * Makes a stretch of text clickable. A click passes the stored user id and name to the listener,
 * if one was given. The text is drawn in the given colour without an underline.
 */
package io.cynoto.third.viewbuilder;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Pattern;

public class UserClickSpan extends ClickableSpan {
    public static final Pattern usernamePattern = Pattern.compile("@\\w+:");

    private UserClickListener clickListener = null;
    private int id = 0;
    private String username = null;
    private int usercolor = 0;

    public UserClickSpan(UserClickListener listener, int user_id,
            String user_name, int user_color) {
        super();
        clickListener = listener;
        id = user_id;
        username = user_name;
        usercolor = user_color;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null)
            clickListener.onUserClick(id, username);
    }

    @Override
    public void updateDrawState(TextPaint ps) {
        // Replaces ClickableSpan's default link look, which uses the link colour and an underline.
        ps.setColor(usercolor);
        ps.setUnderlineText(false);
    }
}
