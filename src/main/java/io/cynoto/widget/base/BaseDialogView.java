/*
 * Dialog whose content is assembled from three slots, head, body and tail, which a DialogRender
 * fills. Every BaseDialogView gets its own Builder. Builder is an inner class, so it is reached
 * through getBuilder of an existing dialog and given a renderer. Its create then builds a separate
 * new dialog with the bottom style and the view_basedialog layout. The tag field is plain storage
 * for callers.
 */
package io.cynoto.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

public class BaseDialogView extends Dialog {

    private Builder builder;
    private Object tag;

    public BaseDialogView(Context context, int theme) {
        // The Builder created here keeps this context for the dialogs it creates later.
        super(context, theme);
        this.setBuilder(new Builder(context));
    }

    public BaseDialogView(Context context) {
        super(context);
        this.setBuilder(new Builder(context));
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public class Builder {
        private Context context;
        private DialogRender onDialogRender;

        public void setOnDialogRender(DialogRender onDialogRender) {
            this.onDialogRender = onDialogRender;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public BaseDialogView create() {
            // A new dialog is built on each call; the dialog that owns this Builder is not the one
            // returned.
            BaseDialogView dialog = new BaseDialogView(context, R.style.MyDialogStyleBottom);
            View view = View.inflate(context, R.layout.view_basedialog, null);

            LinearLayout head = (LinearLayout) view.findViewById(R.id.dialog_head);
            LinearLayout body = (LinearLayout) view.findViewById(R.id.dialog_body);
            LinearLayout tail = (LinearLayout) view.findViewById(R.id.dialog_tail);
            // Without a renderer all three slots stay empty, and a slot whose render method
            // returns null is skipped.
            if (onDialogRender != null) {
                View head_view = onDialogRender.renderHead();
                if (head_view != null) {
                    head.addView(head_view);

                    // Read only after addView, because a view created without layout params has
                    // none until the parent supplies defaults. Width and height are then forced to
                    // match parent and wrap content.
                    ViewGroup.LayoutParams params = head_view.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    head_view.setLayoutParams(params);

                }

                View body_view = onDialogRender.renderBody();
                if (body_view != null) {
                    body.addView(body_view);

                    ViewGroup.LayoutParams params = body_view.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    body_view.setLayoutParams(params);
                }

                View tail_view = onDialogRender.renderTail();
                if (tail_view != null) {
                    tail.addView(tail_view);

                    ViewGroup.LayoutParams params = tail_view.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    tail_view.setLayoutParams(params);
                }
            }

            dialog.setContentView(view);
            return dialog;
        }
    }

    public static interface DialogRender {
        View renderHead();

        View renderBody();

        View renderTail();
    }
}
