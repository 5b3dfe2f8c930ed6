/*
 * Pairs an image source with an item id for Gson, serialized under the single-letter JSON keys s
 * and i.
 */
package io.cynoto.bean.statistical;

import com.google.gson.annotations.SerializedName;

public class ImageShowStatis {

	@SerializedName("s")
	private String src;

	@SerializedName("i")
	private long itemId;
	
	public ImageShowStatis(String src, long itemId) {
		this.itemId = itemId;
		this.src = src;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

}
