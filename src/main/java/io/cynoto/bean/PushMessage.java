package io.cynoto.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A message shown as a dialog (/messages "messages", or built locally): title, detail and its
 * buttons, each with a text and an action type.
 */
public class PushMessage {

	private String title;

	private String detail;

	private List<Button> buttons = new ArrayList<Button>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<Button> getButtons() {
		return buttons;
	}

	public static class Button {

		private String type;

		private String text;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
