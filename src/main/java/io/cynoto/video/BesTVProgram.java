/*
 * Data holder for a category listing: page index, items, and sub-categories with id, name, level,
 * icon and nick name.
 */
package io.cynoto.video;

import java.util.List;

public class BesTVProgram {
	public String success;
	public Data data;

	public class Data {
		public String page_index;
		public List<VideoBesTVCategory.Items> items;
		public List<Categorie> sub_categories;
	}

	public static class Categorie {
		public String cid;
		public String name;
		public String level;
		public String icon;
		public String nick_name;
	}
}
