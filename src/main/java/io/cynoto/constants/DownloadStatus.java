/*
 * Download lifecycle states, each with an int code running from READY = 0 to OVER = 7.
 */
package io.cynoto.constants;

public enum DownloadStatus {
	
	READY(0), DOWNING(1), PAUSE(2), FAIL(3),
	SUCCESS(4), ACTIVATE(5),
	RUN(6), OVER(7);
	
	private int value;

    private DownloadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
	

}
