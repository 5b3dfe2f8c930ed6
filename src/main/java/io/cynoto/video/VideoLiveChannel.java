/*
 * One channel's schedule: Data holds a name, a request_key and a list of Days; each Days entry has
 * a day string, an isToday int and a list of LiveItems with time, isNow and title.
 */
package io.cynoto.video;

import java.util.List;

public class VideoLiveChannel {

    public String success;
    public Data data;

    public class Data{
        public String name;
        public String request_key;
        public List<Days> tvs;
    }

    public class Days{
        public String day;
        public int isToday;
        public List<LiveItem> list;
    }

    public class LiveItem {
        public String time;
        public int isNow;
        public String title;
    }

}
