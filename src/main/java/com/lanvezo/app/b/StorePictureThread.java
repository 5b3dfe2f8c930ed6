package com.lanvezo.app.b;

public final class StorePictureThread {
	/** "64" on a 64-bit runtime, else "32". */
	public static String getCpuBits() {
		String arch = System.getProperty("os.arch");
		return (arch != null && arch.contains("64")) ? "64" : "32";
	}
}
