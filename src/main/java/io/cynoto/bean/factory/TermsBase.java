package io.cynoto.bean.factory;

/**
 * A repair type: its id (sent back as "type") and name.
 */
public class TermsBase {

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
