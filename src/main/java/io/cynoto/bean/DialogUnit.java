/*
 * Serializable description of a dialog: title, content, two button labels, a Class linked to each
 * button, and an int type. The two full constructors differ only in whether they set type. The
 * six-argument one leaves type at 0, which equals CLEAR_FLAG.
 */
package io.cynoto.bean;

import java.io.Serializable;

public class DialogUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CLEAR_FLAG = 0;
	
	private String title;
	private String content;
	private String okText;
	private String cancelText;
	/**
	 * Class objects are themselves Serializable, so these fields survive Java serialization along
	 * with the strings.
	 */
	private Class<?> okclass;
	private Class<?> cancelclass;
	private int type;
	
	public DialogUnit() {}

	public DialogUnit(String title, String content, String okText,
			String cancelText, Class<?> okclass, Class<?> cancelclass) {
		super();
		this.title = title;
		this.content = content;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okclass = okclass;
		this.cancelclass = cancelclass;
	}
	
	public DialogUnit(String title, String content, String okText,
			String cancelText, Class<?> okclass, Class<?> cancelclass,int type) {
		super();
		this.title = title;
		this.content = content;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okclass = okclass;
		this.cancelclass = cancelclass;
		// Calls setType rather than assigning directly, so a subclass override of setType runs
		// during construction.
		setType(type);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOkText() {
		return okText;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public Class<?> getOkclass() {
		return okclass;
	}

	public void setOkclass(Class<?> okclass) {
		this.okclass = okclass;
	}

	public Class<?> getCancelclass() {
		return cancelclass;
	}

	public void setCancelclass(Class<?> cancelclass) {
		this.cancelclass = cancelclass;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
