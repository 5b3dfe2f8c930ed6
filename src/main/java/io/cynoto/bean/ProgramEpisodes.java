/*
 * Holds one program's episode list together with its display status, counts and favourite flag,
 * plus an optional ad. Each entry in list is an Episodes record giving an episode label, play
 * address, region code and trailer flag. Plain getters and setters carry the values in and out,
 * and toString prints the whole tree, including every episode.
 */
package io.cynoto.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ProgramEpisodes implements Serializable {
	private static final long serialVersionUID = 1L;
	int isclose;  //0,节目正常数据，按集播放，1，节目已下架，提示信息，2，节目无授权，请前往完成授权
	int epTotal;//节目总集数
	int epCnt;//更新集数，集data里面的
	String title;//节目名称
	int pralseCnt;//好评数量
	int booCnt;
	int isFav;//是否收藏  0 没收藏  1 已收藏
	int total;  
	/**
	 * Array of episodes; it may be null, and toString then prints "null" for it.
	 */
	Episodes[] list;
	/**
	 * Non-static inner class, so each Episodes instance keeps a reference to the ProgramEpisodes
	 * that created it and can only be created with an enclosing instance; Java serialization of an
	 * Episodes also writes that outer object.
	 */
	public class Episodes implements Serializable{
		private static final long serialVersionUID = 1L;
		String num;     //第1集
		String playurl;     //播放地址
		String fdn_code;     //地域编码地址
		int isTrailer;     //是否是预告片   0-正片 1-预告片
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
		public String getPlayurl() {
			return playurl;
		}
		public void setPlayurl(String playurl) {
			this.playurl = playurl;
		}
		public String getFdn_code() {
			return fdn_code;
		}
		public void setFdn_code(String fdn_code) {
			this.fdn_code = fdn_code;
		}
		public int getIsTrailer() {
			return isTrailer;
		}
		public void setIsTrailer(int isTrailer) {
			this.isTrailer = isTrailer;
		}
		@Override
		public String toString() {
			return "Episodes [num=" + num + ", playurl=" + playurl
					+ ", fdn_code=" + fdn_code + ", isTrailer=" + isTrailer
					+ "]";
		}
		
	}
	ProgramAd ad;
	public int getIsclose() {
		return isclose;
	}
	public void setIsclose(int isclose) {
		this.isclose = isclose;
	}
	public int getEpTotal() {
		return epTotal;
	}
	public void setEpTotal(int epTotal) {
		this.epTotal = epTotal;
	}
	public int getEpCnt() {
		return epCnt;
	}
	public void setEpCnt(int epCnt) {
		this.epCnt = epCnt;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPralseCnt() {
		return pralseCnt;
	}
	public void setPralseCnt(int pralseCnt) {
		this.pralseCnt = pralseCnt;
	}
	public int getBooCnt() {
		return booCnt;
	}
	public void setBooCnt(int booCnt) {
		this.booCnt = booCnt;
	}
	public int getIsFav() {
		return isFav;
	}
	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public Episodes[] getList() {
		return list;
	}
	public void setList(Episodes[] list) {
		this.list = list;
	}
	public ProgramAd getAd() {
		return ad;
	}
	public void setAd(ProgramAd ad) {
		this.ad = ad;
	}
	@Override
	public String toString() {
		// Arrays.toString prints each episode through Episodes.toString and gives "null" for a
		// null list; ad is printed through its own toString, or as "null" when unset.
		return "ProgramEpisodes [isclose=" + isclose + ", epTotal=" + epTotal
				+ ", epCnt=" + epCnt + ", title=" + title + ", pralseCnt="
				+ pralseCnt + ", booCnt=" + booCnt + ", isFav=" + isFav
				+ ", total=" + total + ", list=" + Arrays.toString(list)
				+ ", ad=" + ad + "]";
	}
	
	
}
