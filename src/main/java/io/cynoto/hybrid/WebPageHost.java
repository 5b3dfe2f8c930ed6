/*
 * Host screens implement this so web pages can reload a url or log in.
 */
package io.cynoto.hybrid;

public interface WebPageHost {

	final static int REQ_CODE_POST = 1, REQ_CODE_REPLY = 2,
			REQ_CODE_PROFILE = 3, PHOTO_RESULT = 4;

	public void refresh(String url);

	public void login(String url);
}
