/*
 * Text input kinds, each with an int code from 1101 to 1103.
 */
package io.cynoto.constants;

public enum InputType {
	
	APP_COMMENT(1101), FORUM_POST(1102), FORUM_REPLY(1103);
	
	private int value;

    private InputType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
