/*
 * Shows a feedback form with a text box, a tappable support hotline, a link to the FAQ page and a
 * submit button. initView runs from onCreate after the title is set; it inflates the body and
 * wires every listener. Submitting posts the trimmed text as "content" through ApiGlobal. The UI
 * callback shows the outcome and closes the screen only on success. clickTime is shared between
 * submit clicks to throttle repeat posts.
 */
package io.cynoto.ui.activity.suggest;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.Mobile;
import io.cynoto.api.UICallback;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:意见反馈类
 */
public class SuggestActivity extends TitleActivity {
    /**
     * Read when the button is pressed, not at setup, so the posted text is whatever is in the box
     * at that moment.
     */
    EditText contentEdittext;
    /**
     * Time in milliseconds of the last accepted submit; because it starts at 0, the first submit
     * always passes the 5-second check.
     */
    long clickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResText(R.string.activity_suggest_title_text));
        initView();
    }

    public void initView() {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.view_suggest, null);
        addViewToBody(view);
        contentEdittext = (EditText) view.findViewById(R.id.suggest_edittext);
        TextView telTextView = (TextView) view.findViewById(R.id.tel_text);
        SpannableString spantel = null;
        if (AppUtils.isZentaria()) {
            spantel = new SpannableString(getResText(R.string.activity_suggest_support_zentaria_tel_text));
            // The URLSpan covers characters 2 through 13 of the support text (end index 14 is
            // exclusive), so that resource string must be at least 14 characters long or setSpan
            // throws IndexOutOfBoundsException; each branch pairs a text with its own hotline
            // string.
            spantel.setSpan(new URLSpan(getResText(R.string.zentaria_hotline_phone_number)), 2, 14,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spantel = new SpannableString(getResText(R.string.activity_suggest_support_cynoto_tel_text));
            spantel.setSpan(new URLSpan(getResText(R.string.cynoto_hotline_phone_number)), 2, 14,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        telTextView.setTextColor(getResources().getColor(R.color.black));
        telTextView.setText(spantel);
        telTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same hotline string used as the span URL is parsed here into the dial Uri;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Uri uri = null;
                if (AppUtils.isZentaria()) {
                    uri = Uri.parse(getResText(R.string.zentaria_hotline_phone_number));
                } else {
                    uri = Uri.parse(getResText(R.string.cynoto_hotline_phone_number));
                }
                final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        // welcom 常见问题
        TextView welcomTextView = (TextView) view.findViewById(R.id.activity_suggest_support_welcom_center_text);
        // setFlags replaces the paint's whole flag set, so afterwards the text carries only the
        // underline flag and other flags such as anti-aliasing are cleared.
        welcomTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both BaseListener-wired views get a tag, and each of their onClick methods calls
        // super.onClick before doing its own work.
        welcomTextView.setTag("意见反馈_常见问题");
        welcomTextView.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);

                Intent intent = new Intent(SuggestActivity.this, WebviewActivity.class);
                // The FAQ page opens in WebviewActivity, which receives its address through the
                // "url" extra.
                intent.putExtra("url", Mobile.FAQ.getUrl());
                startActivity(intent);
            }
        });

        TextView btn = (TextView) view.findViewById(R.id.suggest_submit);
        btn.setTag("意见反馈_提交");
        btn.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                String content = contentEdittext.getText().toString();
                content = content.trim();
                // submit non-empty content at most once every 5 seconds
                if (System.currentTimeMillis() - clickTime > 5000 && !TextUtils.isEmpty(content)) {

                    // clickTime is stamped before the request goes out, so a failed post still
                    // blocks a retry for 5 seconds, while empty text never stamps it; e.g.
                    // accepted at t=7000, a tap at t=11000 gives 4000, not above 5000, so it is
                    // ignored.
                    clickTime = System.currentTimeMillis();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("content", content);
                    ApiGlobal.executeApiForUI(ApiType.TYPE_POST_SUGGEST, params, new UICallback<Void>() {
                        @Override
                        public void call(CallResult<Void> result) {
                            // On success the success string is shown and the activity finishes; on
                            // failure the returned error message is shown and the typed text stays
                            // in place for another try.
                            if (result.isSuccess()) {
                                sendDefineMsg(getResText(R.string.activity_suggest_support_update_success));
                                finish();
                            } else {
                                sendDefineMsg(result.getErrorMsg());
                            }
                        }
                    });
                }
            }
        });
    }
}
