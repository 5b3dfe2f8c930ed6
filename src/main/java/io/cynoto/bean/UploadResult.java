package io.cynoto.bean;

/**
 * Answer of /file/upload and /factory/file/upload: url the file's address, uri its server path.
 */
public class UploadResult {

	private String url;

	private String uri;

	public String getUrl() {
		return url;
	}

	public String getUri() {
		return uri;
	}
}
