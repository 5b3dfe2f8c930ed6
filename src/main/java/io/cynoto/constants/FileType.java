package io.cynoto.constants;

/**
 * Kinds of files the app stores; getValue() is the sub-directory under the external cache dir
 * (StorageUtils.getBaseDir). APK prefers the package-named directory on external storage.
 */
public enum FileType {

	APK("apk"), DATA_CACHE("data_cache");

	private String value;

	private FileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
