/*
 * Response model for the video category list. Data carries banners as Module1 entries, which the
 * recommendation carousel shows, plus a module2 list and modules as Module3 sections. Each section
 * holds a title, an element_id and a list of Items that becomes one grid.
 */
package io.cynoto.video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoBesTVCategory {
	
	public String success;
	public Data data;
	
	public class Data{
		public ArrayList<Module1> banners;
		public List<Module2>  module2;
		public List<Module3>  modules;
		
	}
	public class Module1{
	  public  String element_id;
	  public  String element_url;
	  public   String icon;
	  public   String type;
	  public VideoImages images;
	}
	public class Module2{
		public String cid;
	    public String nick_name;
	    public String level;
	    public String name;
	    public String icon;
	}
	
	public class Module3{
		public String id;
	    public List<Items> items;
	    public String title;
	    public String element_id;
	}
	
	public class Items implements Serializable {
	    public String vid;
	    public String cid;
	    public String pcid;
	    public VideoImages images;
	    public String title;
	    public String icon;
	    public String type;
	    public String name;
	    public String nick_name;
	}

}
