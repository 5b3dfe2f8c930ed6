/*
 * Turns emotion text codes inside a string into inline images. One shared instance loads the code
 * strings from a string-array resource and pairs each, by position, with a drawable ID from
 * Emotions. It also builds a single regex alternation of all the codes. addEmotionSpans and
 * convertEmotion scan text with that regex and place an ImageSpan over each match: the first uses
 * the bitmap at its own size, the second scales the image to a given line height. decodeBitmap is
 * a separate static helper that loads an image file from a path.
 */
package io.cynoto.ui.activity.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import zentaria.hi.wifi.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {
	public static final String EMPTY_STR = "";
	public static final String NULL_STR = "null";

	/**
	 * Code strings in resource order. Index i pairs with DEFAULT_EMOTION_RES_IDS[i] in the map,
	 * and the same order sets the order of alternatives in the regex.
	 */
	private final String emoitonTexts[];
	/**
	 * Maps each code string to its drawable ID. Every key is also an alternative in pattern, so
	 * any regex match found by this class is a key here.
	 */
	public final HashMap<String, Integer> emotionMap;
	private final Pattern pattern;
	private final Context context;
	/**
	 * Created by the first getInstance call and reused after that; the context passed on that
	 * first call is the one kept for all later decoding.
	 */
	private static EmotionParser instance;

	/**
	 * Holds 100 IDs in the same order as Emotions.SICONIDS, because each constant equals its own
	 * position there. Its length must equal that of the text array, or the constructor throws.
	 */
	public static final int DEFAULT_EMOTION_RES_IDS[] = new int[] {
			Emotions.getEmotionResource(Emotions.BOWTIE),
			Emotions.getEmotionResource(Emotions.SMILE),
			Emotions.getEmotionResource(Emotions.BLUSH),
			Emotions.getEmotionResource(Emotions.SMILEY),
			Emotions.getEmotionResource(Emotions.RELAXED),
			Emotions.getEmotionResource(Emotions.SMIRK),
			Emotions.getEmotionResource(Emotions.HEART_EYES),
			Emotions.getEmotionResource(Emotions.KISSING_HEART),
			Emotions.getEmotionResource(Emotions.KISSING_FACE),
			Emotions.getEmotionResource(Emotions.FLUSHED),
			Emotions.getEmotionResource(Emotions.RELIEVED),
			Emotions.getEmotionResource(Emotions.SATISFIED),
			Emotions.getEmotionResource(Emotions.GRIN),
			Emotions.getEmotionResource(Emotions.WINK),
			Emotions.getEmotionResource(Emotions.WINK2),
			Emotions.getEmotionResource(Emotions.TONGUE),
			Emotions.getEmotionResource(Emotions.UNAMUSED),
			Emotions.getEmotionResource(Emotions.SWEAT),
			Emotions.getEmotionResource(Emotions.PENSIVE),
			Emotions.getEmotionResource(Emotions.DISAPPOINTED),
			Emotions.getEmotionResource(Emotions.CONFOUNDED),
			Emotions.getEmotionResource(Emotions.FEARFUL),
			Emotions.getEmotionResource(Emotions.COLD_SWEAT),
			Emotions.getEmotionResource(Emotions.PERSEVERE),
			Emotions.getEmotionResource(Emotions.CRY),
			Emotions.getEmotionResource(Emotions.SOB),
			Emotions.getEmotionResource(Emotions.JOY),
			Emotions.getEmotionResource(Emotions.ASTONISHED),
			Emotions.getEmotionResource(Emotions.SCREAM),
			Emotions.getEmotionResource(Emotions.ANGRY),
			Emotions.getEmotionResource(Emotions.RAGE),
			Emotions.getEmotionResource(Emotions.SLEEPY),
			Emotions.getEmotionResource(Emotions.HEART),
			Emotions.getEmotionResource(Emotions.BROKEN_HEART),
			Emotions.getEmotionResource(Emotions.EXCLAMATION),
			Emotions.getEmotionResource(Emotions.QUESTION),
			Emotions.getEmotionResource(Emotions.SHIT),
			Emotions.getEmotionResource(Emotions.THUMBSUP),
			Emotions.getEmotionResource(Emotions.THUMBSDOWN),
			Emotions.getEmotionResource(Emotions.OK_HAND),
			Emotions.getEmotionResource(Emotions.PUNCH),
			Emotions.getEmotionResource(Emotions.FIST),
			Emotions.getEmotionResource(Emotions.V),
			Emotions.getEmotionResource(Emotions.PRAY),
			Emotions.getEmotionResource(Emotions.CLAP),
			Emotions.getEmotionResource(Emotions.LIPS),
			Emotions.getEmotionResource(Emotions.KISS),
			Emotions.getEmotionResource(Emotions.TELEPHONE),
			Emotions.getEmotionResource(Emotions.WATERMELON),
			Emotions.getEmotionResource(Emotions.TEA),
			Emotions.getEmotionResource(Emotions.MAHJONG),
			Emotions.getEmotionResource(Emotions.BOOK),
			Emotions.getEmotionResource(Emotions.ART),
			Emotions.getEmotionResource(Emotions.WALKING),
			Emotions.getEmotionResource(Emotions.COUPLE),
			Emotions.getEmotionResource(Emotions.MASSAGE),
			Emotions.getEmotionResource(Emotions.BABY),
			Emotions.getEmotionResource(Emotions.ANGEL),
			Emotions.getEmotionResource(Emotions.EYES),
			Emotions.getEmotionResource(Emotions.NOSE),
			Emotions.getEmotionResource(Emotions.SUNNY),
			Emotions.getEmotionResource(Emotions.CLOUD),
			Emotions.getEmotionResource(Emotions.MOON),
			Emotions.getEmotionResource(Emotions.ZAP),
			Emotions.getEmotionResource(Emotions.DOG),
			Emotions.getEmotionResource(Emotions.PIG),
			Emotions.getEmotionResource(Emotions.ROSE),
			Emotions.getEmotionResource(Emotions.SANTA),
			Emotions.getEmotionResource(Emotions.GIFT),
			Emotions.getEmotionResource(Emotions.CAMERA),
			Emotions.getEmotionResource(Emotions.COMPUTER),
			Emotions.getEmotionResource(Emotions.EMAIL),
			Emotions.getEmotionResource(Emotions.SMOKING),
			Emotions.getEmotionResource(Emotions.MONEYBAG),
			Emotions.getEmotionResource(Emotions.PILL),
			Emotions.getEmotionResource(Emotions.SWIMMER),
			Emotions.getEmotionResource(Emotions.BEER),
			Emotions.getEmotionResource(Emotions.HAMBURGER),
			Emotions.getEmotionResource(Emotions.BIRTHDAY),
			Emotions.getEmotionResource(Emotions.CAKE),
			Emotions.getEmotionResource(Emotions.APPLE),
			Emotions.getEmotionResource(Emotions.COFFEE),
			Emotions.getEmotionResource(Emotions.HOUSE),
			Emotions.getEmotionResource(Emotions.SCHOOL),
			Emotions.getEmotionResource(Emotions.OFFICE),
			Emotions.getEmotionResource(Emotions.AIRPLANE),
			Emotions.getEmotionResource(Emotions.BUS),
			Emotions.getEmotionResource(Emotions.ATM),
			Emotions.getEmotionResource(Emotions.FISH),
			Emotions.getEmotionResource(Emotions.TIGER),
			Emotions.getEmotionResource(Emotions.CAT),
			Emotions.getEmotionResource(Emotions.FOUR_LEAF_CLOVER),
			Emotions.getEmotionResource(Emotions.STAR),
			Emotions.getEmotionResource(Emotions.NO_GOOD),
			Emotions.getEmotionResource(Emotions.DANCER),
			Emotions.getEmotionResource(Emotions.MUSCLE),
			Emotions.getEmotionResource(Emotions.FROG),
			Emotions.getEmotionResource(Emotions.MAG),
			Emotions.getEmotionResource(Emotions.GUN),
			Emotions.getEmotionResource(Emotions.GEM) };

	Pattern mpattern = Pattern.compile("\\[path:(.*?)\\]");

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static EmotionParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmotionParser(context);
		}
		return instance;
	}

	private EmotionParser(Context context) {
		this.context = context;
		this.emoitonTexts = context.getResources().getStringArray(
				R.array.default_emotion_texts);
		// The map must be built before the pattern. The length check inside it throws on an empty
		// text array, so buildPattern never sees zero codes; with zero codes its bracket
		// replacement would leave the pattern as ")".
		this.emotionMap = buildEmotionToRes();
		this.pattern = buildPattern();
	}

	private HashMap<String, Integer> buildEmotionToRes() {
		// A mismatch would pair codes with the wrong images or leave some codes without an ID.
		if (DEFAULT_EMOTION_RES_IDS.length != emoitonTexts.length) {
			// Resource IDs and emotion texts must match one to one
			throw new IllegalStateException("Emotion resource ID/text mismatch");
		}

		HashMap<String, Integer> emotionToRes = new HashMap<String, Integer>(
				emoitonTexts.length);
		// If a code string appears twice, put keeps the later ID and the earlier pairing is lost.
		for (int i = 0; i < emoitonTexts.length; i++) {
			emotionToRes.put(emoitonTexts[i], DEFAULT_EMOTION_RES_IDS[i]);
		}
		return emotionToRes;
	}

	private Pattern buildPattern() {
		// The capacity is only a starting size; StringBuilder grows past it as needed.
		StringBuilder patternString = new StringBuilder(emoitonTexts.length * 3);
		patternString.append('(');
		for (String s : emoitonTexts) {
			// Quoting makes regex symbols inside a code, such as brackets or parentheses, match
			// literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')'. For codes a and b the result is "(\Qa\E|\Qb\E)".
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		// Alternatives are tried left to right at each position. If one code is a prefix of
		// another and comes earlier in the array, the shorter one wins.
		return Pattern.compile(patternString.toString());
	}

	public CharSequence addEmotionSpans(CharSequence text) {
		// Null, empty and the literal text "null" all come back as the empty string, not as a
		// spannable.
		CharSequence spannableValue = EMPTY_STR;
		if (text != null && !EMPTY_STR.equals(text)
				&& !NULL_STR.equals(text)) {
			// The builder is a copy of text, so match offsets taken from the original text line up
			// with it.
			Spannable spannable = new SpannableStringBuilder(text);
			spannableValue = spannable;
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				// The lookup never returns null here, because the pattern only matches map keys;
				// that makes the unboxing to int safe.
				int resId = emotionMap.get(matcher.group());
				Bitmap bitmp = BitmapFactory.decodeResource(
						context.getResources(), resId);
				// Each match decodes a fresh bitmap at its resource size. Exclusive-exclusive
				// spans do not grow when text is inserted at their edges.
				spannable.setSpan(new ImageSpan(bitmp), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableValue;
	}

	/**
	 * 解码位图
	 */
	public static Bitmap decodeBitmap(String src) {
		// Returns null when the file cannot be read as an image.
		Bitmap bitmap = null;
		BitmapFactory.Options testOption = new BitmapFactory.Options();
		testOption.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(src, testOption);
		// A zero width or height means the bounds pass failed, so the full decode is skipped. The
		// same options object is reused for the real decode.
		if ((testOption.outWidth != 0) && (testOption.outHeight != 0)) {
			testOption.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(src, testOption);
		}
		return bitmap;
	}

	/**
	 * Adds spans to the given SpannableString in place and returns that same object.
	 */
	public SpannableString convertEmotion(SpannableString value, float lineHeight) {
		String text = value.toString();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			int resId = emotionMap.get(matcher.group());
			new ImageSpan(context, resId);
			Drawable db = context.getResources().getDrawable(resId);
			// Keeps the image's aspect ratio at the new height. For example, an intrinsic 64x48
			// image with lineHeight 30 gives ratio 1.333, width 40 and height 30. The int casts
			// truncate any fraction.
			float ratio = (float) db.getIntrinsicWidth() / db.getIntrinsicHeight();
			int width;
			int height;
			height = (int) lineHeight;
			width = (int) (ratio * lineHeight);
			db.setBounds(0, 0, width, height);
			// The span draws the drawable at the bounds set above, not at its intrinsic size.
			value.setSpan(new ImageSpan(db), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return value;

	}
}
