/*
 * Serializable task record that extends CynotoTask with package details, phase and scoring fields,
 * counters, screenshot and install lists, and a list of phase maps. The inner ScreenShot and
 * PhaseUnit classes are non-static, so they can only be made through an AppTask instance.
 * getINSTANCE and getPhaseUnit each return a new object on every call and add it to no list.
 */
package io.cynoto.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and field
 * changes alter it.
 */
public class AppTask extends CynotoTask implements Serializable {
	private int activeTime = 0;
	private String apkid;
	private String apkPackage;
	private String brief;
	private String detail;
	private String phase;
	private String phaseCount;
	private int rating;
	/**
	 * Starts as a fresh CynoToFile, so getLink returns non-null until setLink replaces it.
	 */
	private CynoToFile link = new CynoToFile();
	private int downCount = 0;
	private int likeCount = 0;
	/**
	 * The list fields start empty, so their getters return a list unless a setter stores null.
	 * Getters hand back the live list, so a caller's changes show up here.
	 */
	private ArrayList<CynoToFile> shotList = new ArrayList<CynoToFile>();
	private int totalScore;
	private String apkMinSdk;
	private String apkVersionName;
	private int phaseScore;
	private long apkSize;
	private String entry;
	/**
	 * Each phase entry is a loose string-keyed map, not a PhaseUnit; nothing in this class
	 * converts between the two.
	 */
	private ArrayList<HashMap<String, Object>> phaseUnitList = new ArrayList<HashMap<String,Object>>();
	private ArrayList<InstallInfo> installArr = new ArrayList<InstallInfo>();
	
	/**
	 * A non-static inner class, so each ScreenShot holds a hidden reference to the AppTask that
	 * created it.
	 */
	public class ScreenShot{
		private String url;

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
	/**
	 * The defaults are an empty content string and the score "0", so a fresh unit has no null
	 * fields.
	 */
	public class PhaseUnit{
		private String content = "";
		private String score = "0";
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		
	}
	
	/**
	 * Returns a new PhaseUnit bound to this task on each call; it is not stored in phaseUnitList.
	 */
	public PhaseUnit getPhaseUnit() {
		return new PhaseUnit();
	}
	public int getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}
	public String getApkid() {
		return apkid;
	}
	public void setApkid(String apkid) {
		this.apkid = apkid;
	}
	public String getApkPackage() {
		return apkPackage;
	}
	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	public String getPhaseCount() {
		return phaseCount;
	}
	public void setPhaseCount(String phaseCount) {
		this.phaseCount = phaseCount;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	/**
	 * Builds a fresh ScreenShot on every call rather than returning a shared one.
	 */
	public ScreenShot getINSTANCE(){
		return new ScreenShot();
	}
	public void setLink(CynoToFile urlparams) {
		this.link = urlparams;
	}
	public CynoToFile getLink() {
		return link;
	}
	public void setShotList(ArrayList<CynoToFile> shotlist) {
		this.shotList = shotlist;
	}
	public ArrayList<CynoToFile> getShotList() {
		return shotList;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setApkMinSdk(String apkMinSdk) {
		this.apkMinSdk = apkMinSdk;
	}
	public String getApkMinSdk() {
		return apkMinSdk;
	}
	/**
	 * The setter name ends in Vame while the getter ends in Name; both touch apkVersionName.
	 */
	public void setApkVersionVame(String apkVersionName) {
		this.apkVersionName = apkVersionName;
	}
	public String getApkVersionName() {
		return apkVersionName;
	}
	public void setPhaseScore(int phaseScore) {
		this.phaseScore = phaseScore;
	}
	public int getPhaseScore() {
		return phaseScore;
	}
	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}
	public long getApkSize() {
		return apkSize;
	}
	public void setEntry(String entry) {
		this.entry = entry;
	}
	public String getEntry() {
		return entry;
	}
	/**
	 * Replaces the list reference, so passing null makes getPhaseUnitList return null.
	 */
	public void setPhaseUnitList(ArrayList<HashMap<String, Object>> list) {
		this.phaseUnitList = list;
	}
	public ArrayList<HashMap<String, Object>> getPhaseUnitList() {
		return phaseUnitList;
	}
	public void setInstallArr(ArrayList<InstallInfo> installArr) {
		this.installArr = installArr;
	}
	public ArrayList<InstallInfo> getInstallArr() {
		return installArr;
	}
	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public int getDownCount() {
		return downCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int getLikeCount() {
		return likeCount;
	}
}
