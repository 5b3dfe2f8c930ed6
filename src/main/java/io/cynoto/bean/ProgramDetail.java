/*
 * Serializable holder for one programme's details: identifiers, listing flags, descriptive text,
 * counters, cover and sized image URLs, a play URL and an attached ProgramAd. Every scalar field
 * is a String, counts, durations and dates included, so any numeric use needs parsing by the
 * caller. Fields are package-private with plain getters and setters, and toString dumps them all
 * in one bracketed line.
 */
package io.cynoto.bean;

import java.io.Serializable;

/**
 * 节目详情
 * 
 */
public class ProgramDetail implements Serializable {

	/**
	 * Explicit serialization version; Java refuses a stream whose version differs, so changing
	 * this number makes previously serialized ProgramDetail objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	String attr;
	String code;
	String uni;
	/**
	 * Stored as text, not a boolean, so its meaning depends on the exact string callers compare
	 * against.
	 */
	String isclose;		//是否上架
	String epCnt;		//过滤条件，暂无意义
	/**
	 * A count held as text; nothing here checks that it is numeric, so Integer.parseInt on it may
	 * throw.
	 */
	String epTotal;		//总集数
	String multirate;	//切片的方式，暂没看到作用
	String title;	//影片名称
	String searchName;	//显示在详情页面的名字，一般和title一样，有些会比title长
	String dexcinfo;		//节目简介
	/**
	 * Since units can be attached, strip the suffix before parsing: "90min" must become "90" or
	 * Integer.parseInt throws NumberFormatException.
	 */
	String duratioin;	//片长，包括有些不是数字包含了分钟（min）或秒（s）
	/**
	 * The setter stores the URL exactly as given; the unwanted characters noted here are not
	 * removed anywhere in this class, so clean them before setImgth or after getImgth.
	 */
	String imgth;	//普通封面，返回的url有};，所以需要过虑掉
	String imgpo;	//海报封面，返回的url有};，所以需要过虑掉
	String imghp;	//首页大海报封面，返回的url有};，所以需要过虑掉
	/**
	 * Like imgth, imgpo and imghp, stored raw with no filtering.
	 */
	String imgre;	//首页横幅广告封面图片，返回的url有};，所以需要过虑掉
	/**
	 * Split on "," to get the categories: "a,b".split(",") gives two entries, while an empty
	 * string gives one empty entry rather than none, so check for empty or null first.
	 */
	String tags;	//影片的分类，用","分开的，以后可以使用里用第一个或相关分类的推荐
	String directors;
	String actors;
	String area;
	String language;
	String pubdate;
	String playurl; //播放地址
	String fdncode;
	String pcid;
	/**
	 * 播放计数
	 */
	String playCnt;
	/**
	 * 点赞的次数
	 */
	String pralseCnt;
	/**
	 * 点差的次数
	 */
	String booCnt;
	/**
	 * Its name starts with a lowercase p and capital T, hence the accessor names getpTime and
	 * setpTime.
	 */
	String pTime;
	/**
	 * A String, unlike the int status in DownUnit; no set of allowed values is defined here.
	 */
	String status;
	/**
	 * The numbered small, big and xbox image slots are separate fields with no array behind them;
	 * adding a slot means a new field, getter, setter and toString entry.
	 */
	String small_image1;
	String small_image2;
	String small_image3;
	String big_image1;
	String big_image2;
	String big_image3;
	String xbox_image1;
	String xbox_image2;
	String xbox_image3;
	String xbox_image4;
	String xbox_image5;
	String xbox_image6;
	String xbox_image7;
	String xbox_image_1138_640;//...224 首页
	String xbox_image_424_640;//。。。225 点播
	String xbox_image_640_640;//卫视
	String xbox_image_424_100;
	/**
	 * Separate from duratioin; both are free text and nothing here keeps them in agreement.
	 */
	String length;
	String source;
	/**
	 * cid and pcid are separate strings; no link between them is enforced here.
	 */
	String cid;
	/**
	 * Not transient, so it is written along with the rest on serialization; if the ProgramAd
	 * instance is not Serializable, writing this object fails with NotSerializableException.
	 */
	ProgramAd ad;

	/**
	 * Each accessor in this class is a plain field read or write with no trimming, null check or
	 * default, so a field never set reads as null.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUni() {
		return uni;
	}

	public void setUni(String uni) {
		this.uni = uni;
	}

	public String getIsclose() {
		return isclose;
	}

	public void setIsclose(String isclose) {
		this.isclose = isclose;
	}

	public String getEpCnt() {
		return epCnt;
	}

	public void setEpCnt(String epCnt) {
		this.epCnt = epCnt;
	}

	public String getEpTotal() {
		return epTotal;
	}

	public void setEpTotal(String epTotal) {
		this.epTotal = epTotal;
	}

	public String getMultirate() {
		return multirate;
	}

	public void setMultirate(String multirate) {
		this.multirate = multirate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getDexcinfo() {
		return dexcinfo;
	}

	public void setDexcinfo(String dexcinfo) {
		this.dexcinfo = dexcinfo;
	}

	public String getDuratioin() {
		return duratioin;
	}

	public void setDuratioin(String duratioin) {
		this.duratioin = duratioin;
	}

	public String getImgth() {
		return imgth;
	}

	public void setImgth(String imgth) {
		this.imgth = imgth;
	}

	public String getImgpo() {
		return imgpo;
	}

	public void setImgpo(String imgpo) {
		this.imgpo = imgpo;
	}

	public String getImghp() {
		return imghp;
	}

	public void setImghp(String imghp) {
		this.imghp = imghp;
	}

	public String getImgre() {
		return imgre;
	}

	public void setImgre(String imgre) {
		this.imgre = imgre;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public String getFdncode() {
		return fdncode;
	}

	public void setFdncode(String fdncode) {
		this.fdncode = fdncode;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getPlayCnt() {
		return playCnt;
	}

	public void setPlayCnt(String playCnt) {
		this.playCnt = playCnt;
	}

	public String getPralseCnt() {
		return pralseCnt;
	}

	public void setPralseCnt(String pralseCnt) {
		this.pralseCnt = pralseCnt;
	}

	public String getBooCnt() {
		return booCnt;
	}

	public void setBooCnt(String booCnt) {
		this.booCnt = booCnt;
	}

	public String getpTime() {
		return pTime;
	}

	public void setpTime(String pTime) {
		this.pTime = pTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSmall_image1() {
		return small_image1;
	}

	public void setSmall_image1(String small_image1) {
		this.small_image1 = small_image1;
	}

	public String getSmall_image2() {
		return small_image2;
	}

	public void setSmall_image2(String small_image2) {
		this.small_image2 = small_image2;
	}

	public String getSmall_image3() {
		return small_image3;
	}

	public void setSmall_image3(String small_image3) {
		this.small_image3 = small_image3;
	}

	public String getBig_image1() {
		return big_image1;
	}

	public void setBig_image1(String big_image1) {
		this.big_image1 = big_image1;
	}

	public String getBig_image2() {
		return big_image2;
	}

	public void setBig_image2(String big_image2) {
		this.big_image2 = big_image2;
	}

	public String getBig_image3() {
		return big_image3;
	}

	public void setBig_image3(String big_image3) {
		this.big_image3 = big_image3;
	}

	public String getXbox_image1() {
		return xbox_image1;
	}

	public void setXbox_image1(String xbox_image1) {
		this.xbox_image1 = xbox_image1;
	}

	public String getXbox_image2() {
		return xbox_image2;
	}

	public void setXbox_image2(String xbox_image2) {
		this.xbox_image2 = xbox_image2;
	}

	public String getXbox_image3() {
		return xbox_image3;
	}

	public void setXbox_image3(String xbox_image3) {
		this.xbox_image3 = xbox_image3;
	}

	public String getXbox_image4() {
		return xbox_image4;
	}

	public void setXbox_image4(String xbox_image4) {
		this.xbox_image4 = xbox_image4;
	}

	public String getXbox_image5() {
		return xbox_image5;
	}

	public void setXbox_image5(String xbox_image5) {
		this.xbox_image5 = xbox_image5;
	}

	public String getXbox_image6() {
		return xbox_image6;
	}

	public void setXbox_image6(String xbox_image6) {
		this.xbox_image6 = xbox_image6;
	}

	public String getXbox_image7() {
		return xbox_image7;
	}

	public void setXbox_image7(String xbox_image7) {
		this.xbox_image7 = xbox_image7;
	}

	public String getXbox_image_1138_640() {
		return xbox_image_1138_640;
	}

	public void setXbox_image_1138_640(String xbox_image_1138_640) {
		this.xbox_image_1138_640 = xbox_image_1138_640;
	}

	public String getXbox_image_424_640() {
		return xbox_image_424_640;
	}

	public void setXbox_image_424_640(String xbox_image_424_640) {
		this.xbox_image_424_640 = xbox_image_424_640;
	}

	public String getXbox_image_640_640() {
		return xbox_image_640_640;
	}

	public void setXbox_image_640_640(String xbox_image_640_640) {
		this.xbox_image_640_640 = xbox_image_640_640;
	}

	public String getXbox_image_424_100() {
		return xbox_image_424_100;
	}

	public void setXbox_image_424_100(String xbox_image_424_100) {
		this.xbox_image_424_100 = xbox_image_424_100;
	}

	/**
	 * Returns the stored reference, so changes made through it show up in this ProgramDetail too.
	 */
	public ProgramAd getAd() {
		return ad;
	}

	public void setAd(ProgramAd ad) {
		this.ad = ad;
	}

	/**
	 * Builds the text by string concatenation, which prints null fields as "null" and renders ad
	 * through its own toString. The order is fixed but not the declaration order: length, source
	 * and cid come right after fdncode, then pcid.
	 */
	@Override
	public String toString() {
		// For example, with only id set to "7", the result begins "ProgramInfo [id=7, attr=null,
		// code=null" and ends ", ProgramAd=null]"; the label reads ProgramInfo, not the class
		// name.
		return "ProgramInfo [id=" + id + ", attr=" + attr + ", code=" + code
				+ ", uni=" + uni + ", isclose=" + isclose + ", epCnt=" + epCnt
				+ ", epTotal=" + epTotal + ", multirate=" + multirate
				+ ", title=" + title + ", searchName=" + searchName
				+ ", dexcinfo=" + dexcinfo + ", duratioin=" + duratioin
				+ ", imgth=" + imgth + ", imgpo=" + imgpo + ", imghp=" + imghp
				+ ", imgre=" + imgre + ", tags=" + tags + ", directors="
				+ directors + ", actors=" + actors + ", area=" + area
				+ ", language=" + language + ", pubdate=" + pubdate
				+ ", playurl=" + playurl + ", fdncode=" + fdncode + ", length="
				+ length + ", source=" + source + ", cid=" + cid + ", pcid="
				+ pcid + ", playCnt=" + playCnt + ", pralseCnt=" + pralseCnt
				+ ", booCnt=" + booCnt + ", pTime=" + pTime + ", status="
				+ status + ", small_image1=" + small_image1
				+ ", small_image2=" + small_image2 + ", small_image3="
				+ small_image3 + ", big_image1=" + big_image1
				+ ", big_image2=" + big_image2 + ", big_image3=" + big_image3
				+ ", xbox_image1=" + xbox_image1 + ", xbox_image2="
				+ xbox_image2 + ", xbox_image3=" + xbox_image3
				+ ", xbox_image4=" + xbox_image4 + ", xbox_image5="
				+ xbox_image5 + ", xbox_image6=" + xbox_image6
				+ ", xbox_image7=" + xbox_image7 + ", xbox_image_1138_640="
				+ xbox_image_1138_640 + ", xbox_image_424_640="
				+ xbox_image_424_640 + ", xbox_image_640_640="
				+ xbox_image_640_640 + ", xbox_image_424_100="
				+ xbox_image_424_100 + ", ProgramAd=" + ad + "]";
	}

}
