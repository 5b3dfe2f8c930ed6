/*
 * Base for comment-entry screens. It holds the comment EditText, which setEditText must supply
 * before the text helpers are used, plus up to five PhotoUnit entries. refreshContentEditText
 * keeps a photo token of the form "[path:...]" in the text, either replacing the first existing
 * token or prepending a new one. It then re-renders the text through setEmotionText so that
 * EmotionParser adds emotion spans. Other helpers dismiss the progress dialog, read a system
 * property through getprop, and resolve a media Uri to a file path.
 */
package io.cynoto.ui.activity.base;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Selection;
import android.widget.EditText;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.bean.PhotoUnit;
import io.cynoto.ui.activity.input.EmotionParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentActivity extends NormalActivity {
	ProgressDialog progressDialog;
	protected static final int PHOTO_PICKED_WITH_DATA = 0;
	protected static final int GALLERY_WITH_DATA = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_IMAGE = 1;
	ArrayList<PhotoUnit> photoList = new ArrayList<PhotoUnit>();
	public String photoPath;
	private EditText editText;

	/**
	 * Matches one photo token such as "[path:/sdcard/a.jpg]". The non-greedy group stops at the
	 * first closing bracket, and group() returns the whole token.
	 */
	public Pattern mpattern = Pattern.compile("\\[path:(.*?)\\]");;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	public ArrayList<PhotoUnit> getPhotoList() {
		return photoList;
	}

	public void inputPicEmotion(int emotionId) {
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSystemProperty(String propName) {
		String line = null;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and keeps only the first output line. An IOException
			// yields null.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException e) {
			line = null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return line;
	}

	public void refreshContentEditText(PhotoUnit photoUnit) {

		String content = editText.getText().toString();
		StringBuffer s = new StringBuffer(content);
		int currentPosition = editText.getSelectionStart();
		Matcher matcher = mpattern.matcher(content);
		int length = 0;
		boolean isOK = false;
		// Only the first token found is used: it is swapped for the new path, and the cursor goes
		// to the end of the whole text (0 plus the text length).
		if (matcher.find()) {
			isOK = true;
			String patt = matcher.group();
			content = content.replace(patt, "[path:" + photoUnit.getPath() + "]");
			currentPosition = 0;
			length = content.length();
		}
		if (!isOK) {
			String phoString = "[path:" + photoUnit.getPath() + "]";
			// The 500 limit is tested against the full text length plus the token. For example,
			// 490 chars of text with a 15-char token gives 505, which is rejected.
			if (phoString.length() + content.length() > 500) {
				Toast.makeText(this, getResText(R.string.max_length_not_ok), Toast.LENGTH_SHORT).show();
				return;
			}
			s.insert(0, phoString);
			// The cursor moves forward by the token length so it stays after the same character.
			// For example, a cursor at 4 with a 15-character token ends at 19.
			length = phoString.length();
			content = s.toString();
		}
		setEmotionText(editText, content);
		// This replaces the end-of-text selection that setEmotionText has just applied.
		editText.setSelection(currentPosition + length);
		return;
	}

	public void setEmotionText(EditText editText, String text) {
		if (editText == null) {
			throw new IllegalArgumentException("editText can't be null");
		}
		// Empty text and the literal string "null" are skipped, which leaves the field unchanged.
		if (text != null && !"".equals(text) && !"null".equals(text)) {
			CharSequence convertedText = EmotionParser.getInstance(this).addEmotionSpans(text);
			editText.setText(convertedText);
			Selection.setSelection(editText.getText(), text.length());
		}
	}

	public CharSequence convertEmoji(String text) {
		CharSequence convertedText = null;
		// Returns null for null, empty or "null" input.
		if (text != null && !"".equals(text) && !"null".equals(text)) {
			convertedText = EmotionParser.getInstance(this).addEmotionSpans(text);
		}
		return convertedText;
	}

	public void addPhoto(PhotoUnit photoUnit) {
		// Photos beyond the fifth are dropped without notice.
		if (photoList.size() < 5) {
			photoList.add(photoUnit);
		}
	}

	/**
	 * Reads the file path from the MediaStore DATA column. Returns null when the query yields no
	 * row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// A null cursor also yields null.
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(column_index);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public EditText getEditText() {
		return editText;
	}

}
