/*
 * Four image fields; the recommendation banner uses img4 when icon is empty.
 */
package io.cynoto.video;

import java.io.Serializable;

public class VideoImages implements Serializable {

    public String img1;
    public String img2;
    public String img3;
    public String img4;

}
