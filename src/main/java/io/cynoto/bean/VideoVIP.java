/*
 * Serializable holder for the video VIP state: a flag, a payment URL and the end time kept as an
 * unparsed String; the serialVersionUID is fixed at 1.
 */
package io.cynoto.bean;

import java.io.Serializable;

public class VideoVIP implements Serializable{

	private static final long serialVersionUID = 1L;
	private boolean has_video_vip;
	private String video_pay_url;
	private String video_vip_end;
	public boolean isHas_video_vip() {
		return has_video_vip;
	}
	public void setHas_video_vip(boolean has_video_vip) {
		this.has_video_vip = has_video_vip;
	}
	public String getVideo_pay_url() {
		return video_pay_url;
	}
	public void setVideo_pay_url(String video_pay_url) {
		this.video_pay_url = video_pay_url;
	}
	public String getVideo_vip_end() {
		return video_vip_end;
	}
	public void setVideo_vip_end(String video_vip_end) {
		this.video_vip_end = video_vip_end;
	}
	@Override
	public String toString() {
		return "VideoVIP [has_video_vip=" + has_video_vip + ", video_pay_url="
				+ video_pay_url + ", video_vip_end=" + video_vip_end + "]";
	}
	
}
