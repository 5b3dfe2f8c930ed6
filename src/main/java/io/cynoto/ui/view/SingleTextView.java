/*
 * A TextView that turns inline markup into styled text. setText first stores the raw string;
 * initTextSpan then replaces each <!...!> tag with its plain text and attaches size, color, bold
 * and link spans, and the emotion parser converts the result. The second setText overload also
 * makes every @name: token clickable for a given user and enables link movement.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.third.viewbuilder.UserClickListener;
import io.cynoto.third.viewbuilder.UserClickSpan;
import io.cynoto.ui.activity.input.EmotionParser;
import io.cynoto.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleTextView extends TextView {
	protected Context mContext;
	protected static final Pattern usernamePattern = Pattern.compile("@\\w+:");
	/**
	 * Non-greedy, so "<!a!><!b!>" yields two separate tags rather than one.
	 */
	protected static final Pattern fontPattern = Pattern.compile("<!.+?!>");
	/**
	 * When false, the size field of tags is ignored.
	 */
	protected boolean imSingle = true;

	public SingleTextView(Context context ) {
		super(context);
		mContext = context;
	}

	public SingleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SingleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setText(String text) {
		// The raw text is set first because initTextSpan reads it back through getText.
		super.setText(text);
		SpannableString ss = this.initTextSpan();
		// Ascent is negative, so descent minus ascent is the full font height, which is passed to
		// the emotion parser.
		float spacing = (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
		ss = EmotionParser.getInstance( mContext).convertEmotion( ss, spacing);
		super.setText(ss);
	}

	public void setText(String text, UserClickListener userClickListener,
			int userid, String username) {
		super.setText(text);
		SpannableString ss = this.initTextSpan();
		float spacing = (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent);
		ss = EmotionParser.getInstance( mContext).convertEmotion( ss, spacing);
		ss = this.setOnUserClickListener(ss, userClickListener, userid,
				username);
		super.setText(ss);
		// LinkMovementMethod routes taps to the clickable spans added above.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableString setOnUserClickListener(SpannableString ss,
			UserClickListener userClickListener, int userid, String username) {
		// Each match gets its own span object carrying the given userid and username.
		Matcher matcher = SingleTextView.usernamePattern.matcher(ss.toString());
		while (matcher.find()) {
			String key = matcher.group();
			if (!"".equals(key)) {
				UserClickSpan cs = new UserClickSpan(userClickListener, userid,
						username, mContext.getResources().getColor(R.color.blue_normal));
				int start = matcher.start();
				int end = matcher.end();
				ss.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	// Replaces each <!text size color bold url!> tag with its text and styles that text accordingly.
	private SpannableString initTextSpan() {
		// The matcher scans the original text while tags are removed from this copy. indexOf on
		// the copy still finds each tag, because every earlier tag has already been replaced.
		String text = getText().toString();
		Matcher matcher = SingleTextView.fontPattern.matcher(getText());
		ArrayList<Map<String, Object>> matchArr = new ArrayList<Map<String, Object>>();
		while (matcher.find()) {
			String key = matcher.group();
			if (!"".equals(key)) {
				// Strips the <! and !> and splits on single spaces, so "<!Hi 16 #FF0000 1!>" gives
				// text Hi, size 16, color #FF0000 and bold flag 1.
				String[] arr = key.substring(2, key.length() - 2).split(" ");
				if (arr.length >= 1) {
					// Example: "a<!Hi 16 #FF0000 1!>b" becomes "aHib" with start 1 and end 3, so
					// the spans cover just "Hi".
					int start = text.indexOf(key);
					text = text.substring(0, start)
							+ arr[0]
							+ text.substring(start + key.length(),
									text.length());
					int end = start + arr[0].length();
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("start", start);
					item.put("end", end);
					item.put("font", arr);
					matchArr.add(item);
				}
			}
		}

		SpannableString ss = new SpannableString(text);
		for (int i = 0; i < matchArr.size(); i++) {
			Map<String, Object> item = matchArr.get(i);
			String[] arr = (String[]) item.get("font");
			int start = ((Integer) item.get("start")).intValue();
			int end = ((Integer) item.get("end")).intValue();
			try {
				int size = arr.length;
				// A field of "0" skips size or color; bold needs exactly "1", and a link is added
				// when a non-empty fifth field is present.
				if (size > 1 && !"0".equalsIgnoreCase(arr[1]) && imSingle) {
					ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px( mContext,
							Integer.parseInt(arr[1]))), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (size > 2 && !"0".equalsIgnoreCase(arr[2])) {
					ss.setSpan(new ForegroundColorSpan(Color.parseColor(arr[2])),
							start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (size > 3 && "1".equalsIgnoreCase(arr[3])) {
					ss.setSpan(new StyleSpan(Typeface.BOLD), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (size > 4 && !"".equalsIgnoreCase(arr[4])) {
					ss.setSpan(new URLSpan(arr[4]), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				// A bad number or color stops only the remaining spans for this tag, after any
				// already applied; other tags are still styled.
				Log.i("TextSpan", text + "###" + e.getMessage());
			}
		}
		return ss;

	}
}
