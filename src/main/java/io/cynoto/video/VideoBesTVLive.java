/*
 * A success string plus a list of Live entries, each with a tid, name, two titles, a pic and an
 * icon.
 */
package io.cynoto.video;

import java.util.List;

/**
 * Description : video live bestv response data
 */
public class VideoBesTVLive {

    public String success;
    public List<Live> data;

    public class Live {
        public String name;
        public String tid;
        public String title;
        public String title2;
        public String pic;
        public String icon;
    }

}
