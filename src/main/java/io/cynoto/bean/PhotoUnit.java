package io.cynoto.bean;

/**
 * A picked photo of a comment: its local file path, embedded in the text as a "[path:...]" token.
 */
public class PhotoUnit {

    private String path;

    public PhotoUnit(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
