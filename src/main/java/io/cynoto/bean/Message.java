package io.cynoto.bean;

import io.cynoto.persistence.model.BaseModel;

/**
 * A message (/message/news, /message/get) as shown and kept in the message table. read is "2"
 * unread (new), "1" read; isChecked and isShow are the list's selection state.
 */
public class Message extends BaseModel {

	private String type;

	private String content;

	private String title;

	private String read;

	private ItemAction itemaction;

	public boolean isChecked;

	public boolean isShow;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	/**
	 * Never null, so callers can read its type and uri directly.
	 */
	public ItemAction getItemaction() {
		if (itemaction == null) {
			itemaction = new ItemAction();
		}
		return itemaction;
	}

	public void setItemaction(ItemAction itemaction) {
		this.itemaction = itemaction;
	}
}
