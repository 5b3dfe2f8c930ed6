/*
 * Holds one game's detail data in public fields, including image links and lists of related apps
 * and news entries.
 */
package io.cynoto.ui.activity.game;

import java.util.List;

public class GameDetails {
    public String apk_name;
    public String apk_size;
    public String apk_labels;
    public String task_id;
    public String apk_download;
    public String apk_head_http;
    public String apk_icon_http;
    public String apk_detail;
    public List<String> apk_images_http;
    public List<relationApks> relation_apks;
    public List<gameNews> news;
    public int gift_count;
    public String news_url;
    public int news_count;
    public String gift_url;
    /**
     * gameNews and relationApks are inner classes, not static ones, so creating one needs an
     * enclosing GameDetails instance.
     */
    public class gameNews{
    	public String news_url;
    	public String news_icon_http;
    	public String news_title;
    	public String news_description;
    }
    public class relationApks{
    	public String relation_apk_name;
    	public String relation_apk_icon_http;
    	public String relation_apk_url;
    }
}
