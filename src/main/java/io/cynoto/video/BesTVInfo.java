/*
 * Data holder for a video detail reply: a success flag plus title, type, vid, description, images,
 * request key, recommended items and an episode list.
 */
package io.cynoto.video;

import java.io.Serializable;
import java.util.List;

public class BesTVInfo {
	public String success;
	public Data data;
	public class Data{
		public String description;
		public String fdn_code1;
		public List<Episodes> fdn_code2;
		public VideoImages images;
		public List<VideoBesTVCategory.Items> recommend;
		public String request_key;
		public String title;
		public String type;
		public String vid;
	}
	
	public class Episodes implements Serializable{
		public String fdn_code;
		public String isTrailer;
		public String num;
		
	}
}
