/*
 * A success string and a list of SearchData results, each carrying ids, names, level, a type, an
 * icon and VideoImages.
 */
package io.cynoto.video;

import java.util.List;

/**
 * Description : video search bestv response data
 */
public class VideoBesTVSearch {

    public String success;
    public List<SearchData> data;

    public class SearchData {
        public String cid;
        public String level;
        public String nick_name;
        public String vid;
        public String name;
        public String title;
        public String type;
        public VideoImages images;

        public String icon;
     }

}
