/*
 * Holds one user's account data: profile fields, score and rank numbers, balance, a nested
 * WxResult and a VideoVIP. Most accessors only store and return values. setNetEnd and
 * setShowNetEnd are the exceptions: they take a span in seconds and turn it into an absolute time
 * in epoch seconds by adding the current time.
 */
package io.cynoto.bean;

import java.util.Date;

public class UserProfile {
	private String name;
	private String nickname;
	private Date birthday;
	private int sex;
	private int status;
	private int yesterdayScore;
	private boolean hasWifi;
	private String email;
	private String logo;
	private String gateway;
	private long netEnd;
	/**
	 * netEndFull is the absolute end time in epoch seconds that setNetEnd derives from the
	 * relative netEnd.
	 */
	private long netEndFull;
	private int rank;
	private int rankTrend;
	private int balance;
	private int vScore;
	private int id;
	private WxResult wxResult;
	/**
	 * This field is read and written only through getVideoVIP and setVideoVIP.
	 */
	private VideoVIP video_vip;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public WxResult getWxResult() {
		return wxResult;
	}
	
	public VideoVIP getVideoVIP() {
		return video_vip;
	}
	
	public void setVideoVIP(VideoVIP videoVIP) {
		this.video_vip = videoVIP;
	}
	public void setWxResult(WxResult wxResult) {
		this.wxResult = wxResult;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getYesterdayScore() {
		return yesterdayScore;
	}
	public void setYesterdayScore(int yesterdayScore) {
		this.yesterdayScore = yesterdayScore;
	}
	public boolean isHasWifi() {
		return hasWifi;
	}
	public void setHasWifi(boolean hasWifi) {
		this.hasWifi = hasWifi;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}
	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * @return the gateway
	 */
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	/**
	 * @return the netEnd
	 */
	public long getNetEnd() {
		return netEnd;
	}
	/**
	 * @param netEnd the netEnd to set
	 */
	public void setNetEnd(long netEnd) {
		this.netEnd = netEnd;
		// For example, if the clock reads 1,000,000 s and netEnd is 3600, netEndFull becomes
		// 1,003,600; calling setNetEnd again recomputes it from the new current time.
		this.netEndFull = System.currentTimeMillis() / 1000 + netEnd;
	}
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}
	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	/**
	 * @return the rankTrend
	 */
	public int getRankTrend() {
		return rankTrend;
	}
	/**
	 * @param rankTrend the rankTrend to set
	 */
	public void setRankTrend(int rankTrend) {
		this.rankTrend = rankTrend;
	}
	/**
	 * @return the balance
	 */
	public int getBalance() {
		return balance;
	}
	/**
	 * @param balance the balance to set
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}
	/**
	 * @return the vScore
	 */
	public int getvScore() {
		return vScore;
	}
	/**
	 * @param vScore the vScore to set
	 */
	public void setvScore(int vScore) {
		this.vScore = vScore;
	}
	public long getNetEndFull()
	{
		return netEndFull;
	}
	
	/**
	 * Overwrites the absolute time directly and leaves netEnd as it was, so the two values can
	 * fall out of step.
	 */
	public void setNetEndFull(long netEndFull)
	{
		this.netEndFull = netEndFull;
	}
	
	private boolean isPause;
	
	public boolean getIsPause()
	{
		return isPause;
	}
	public void setIsPause(boolean isPause)
	{
		this.isPause = isPause;
	}
	
	
	/**
	 * Returns the absolute epoch-seconds value, not the span that was passed to the setter.
	 */
	public long getShowNetEnd() {
		return showNetEnd;
	}
	
	public void setShowNetEnd(long showNetEnd) {
		// Adds the current time in seconds, so passing 60 stores a time one minute from now.
		this.showNetEnd = showNetEnd+System.currentTimeMillis()/1000;
	}
	private long showNetEnd;
	
	/**
	 * isPause and showNetEnd are left out of this text.
	 */
	@Override
	public String toString() {
		return "UserProfile [name=" + name + ", nickname=" + nickname
				+ ", birthday=" + birthday + ", sex=" + sex + ", status="
				+ status + ", yesterdayScore=" + yesterdayScore + ", hasWifi="
				+ hasWifi + ", email=" + email + ", logo=" + logo
				+ ", videoVIP=" + video_vip + ", wxResult=" + wxResult
				 + ", netEndFull=" + netEndFull + ", gateway=" + gateway
				+ ", netEnd=" + netEnd + ", rank=" + rank + ", rankTrend="
				+ rankTrend + ", balance=" + balance + ", vScore=" + vScore + ", id=" + id + "]";
	}
}
