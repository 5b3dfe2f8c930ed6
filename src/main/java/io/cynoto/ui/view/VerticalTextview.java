/*
 * A TextSwitcher that cycles through item names on a timer. startAutoScroll makes sure the two
 * TextViews exist and sends the first tick; each tick shows the next name and schedules the next
 * tick after stillTime. Ticks run on a Handler bound to the Looper of the thread that creates the
 * view, and stopAutoScroll removes the pending tick. currentId counts ticks and is taken modulo
 * the list size, both for display and for the index given to the click listener. Style values must
 * be set before the views are made, because makeView reads them only then.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import io.cynoto.bean.factory.FactoryIndexBase;

/**
 * A one-line ticker: shows the names of a list of items one after another, each sliding up into
 * place and staying for the "still" time. A click reports the index of the item shown.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Message codes the handler switches on.
     */
    private static final int FLAG_START_AUTO_SCROLL = 0;
    private static final int FLAG_STOP_AUTO_SCROLL = 1;

    /**
     * In sp, passed to setTextSize with COMPLEX_UNIT_SP; mPadding is in px and used on all four
     * sides.
     */
    private float mTextSize = 14;
    private int mPadding = 5;
    private int textColor = Color.BLACK;
    private long stillTime = 3000;
    /**
     * -1 means nothing has been shown since the last setTextList; the next tick moves it to 0.
     */
    private int currentId = -1;
    private final List<FactoryIndexBase> textList = new ArrayList<FactoryIndexBase>();
    private OnItemClickListener itemClickListener;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLAG_START_AUTO_SCROLL) {
                if (textList.size() > 0) {
                    // Grows without reset while scrolling, and the modulo picks the item. Example:
                    // with 3 items, ids 0, 1, 2, 3 show items 0, 1, 2, 0.
                    currentId++;
                    FactoryIndexBase item = textList.get(currentId % textList.size());
                    // TextSwitcher.setText puts the name in the hidden view and switches with the
                    // in/out animations; a null item or an empty name shows an empty line.
                    setText(item == null || TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                }
                // Rescheduled even when the list is empty, so names appear once setTextList fills
                // it.
                sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, stillTime);
            } else if (msg.what == FLAG_STOP_AUTO_SCROLL) {
                removeMessages(FLAG_START_AUTO_SCROLL);
            }
        }
    };

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 控制内容文字的大小(sp)，行间距(px)，颜色
     */
    public void setText(float textSize, int padding, int textColor) {
        // Only stores the values; they reach the TextViews when makeView runs, which happens on
        // the first setAnimTime or startAutoScroll.
        mTextSize = textSize;
        mPadding = padding;
        this.textColor = textColor;
    }

    /**
     * 静止时间，单位毫秒
     */
    public void setTextStillTime(long time) {
        stillTime = time;
    }

    /**
     * 进入与离开动画的时间，单位毫秒
     */
    public void setAnimTime(long inDuration, long outDuration) {
        // setFactory makes the switcher's two children; ViewSwitcher does not accept more than
        // two, so it is only called while there are none.
        if (getChildCount() == 0) {
            setFactory(this);
        }
        // The new text enters from one own height below its place, and the old text leaves to one
        // own height above, so the text moves up.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(inDuration);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        out.setDuration(outDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextList(List<FactoryIndexBase> list) {
        textList.clear();
        if (list != null) {
            textList.addAll(list);
        }
        // The next tick shows the first item of the new list.
        currentId = -1;
    }

    public void startAutoScroll() {
        if (getChildCount() == 0) {
            setFactory(this);
        }
        // Drops a pending tick, so repeated calls keep a single chain of ticks.
        handler.removeMessages(FLAG_START_AUTO_SCROLL);
        handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
    }

    public void stopAutoScroll() {
        // Goes through the message queue; the handler then removes the pending tick, so any tick
        // already being handled still finishes.
        handler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setPadding(mPadding, mPadding, mPadding, mPadding);
        t.setTextColor(textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // Either of the two views reports the index of the item shown at the moment, whichever one
        // was clicked.
        t.setClickable(true);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && textList.size() > 0 && currentId != -1) {
                    itemClickListener.onItemClick(currentId % textList.size());
                }
            }
        });
        return t;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
