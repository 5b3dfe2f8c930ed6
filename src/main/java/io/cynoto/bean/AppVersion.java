package io.cynoto.bean;

/**
 * A release of the app (/app_info "version"): versionCode is compared with the installed one,
 * name is the saved apk's file name, path its download address, content the change notes shown,
 * md5 the file's checksum.
 */
public class AppVersion {

	private String version;

	private int versionCode;

	private String content;

	private String publishTime;

	private int force;

	private String name;

	private String path;

	private long size;

	private long createTime;

	private String md5;

	public AppVersion(String version, int versionCode, String content, String publishTime, int force, String name,
			String path, long size, long createTime, String md5) {
		this.version = version;
		this.versionCode = versionCode;
		this.content = content;
		this.publishTime = publishTime;
		this.force = force;
		this.name = name;
		this.path = path;
		this.size = size;
		this.createTime = createTime;
		this.md5 = md5;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getContent() {
		return content;
	}

	public String getMd5() {
		return md5;
	}
}
