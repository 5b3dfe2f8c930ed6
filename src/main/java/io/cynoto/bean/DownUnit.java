/*
 * Mutable record of one download task: name and ids, total and downloaded byte counts, speed,
 * priority, status, package name, install time, a counter preset to 4, the main and icon FileUnit
 * objects, and a list of timed report entries. The inner ReportUnit type holds one action with its
 * start and end times; createReport builds one, but adding it to the list is left to the caller.
 */
package io.cynoto.bean;

import java.util.ArrayList;

/**
 * 下载单元
 * 
 */
public class DownUnit {
	private String name;//名字
	private String resid;
	private long totalsize;// 总大小
	private long downsize;// 下载大小
	private long speed;// 下载速度
	private int sort;// 优先级
	private int id;
	private int status;// 任务下载状态
	private String code;
	private String packagename;
	private long installtime;
	private FileUnit logoUnit;// 图标文件
	/**
	 * Each new DownUnit starts at 4; only setDowncount changes it, and nothing here counts it
	 * down.
	 */
	private int downcount = 4;//下载次数
	private boolean isDoneReport=false;//一次下载包含安装
	/**
	 * Created empty with the object, so getReportList returns a usable list by default;
	 * setReportList swaps in the caller's list by reference, and passing null makes the getter
	 * return null.
	 */
	private ArrayList<ReportUnit> reportList = new ArrayList<ReportUnit>();
	private FileUnit fileUnit;



	/**
	 * Returns a fresh, empty ReportUnit bound to this DownUnit but does not add it to reportList;
	 * call getReportList().add(...) to keep it.
	 */
	public ReportUnit createReport() {
		return new ReportUnit();
	}

	public FileUnit getLogoUnit() {
		return logoUnit;
	}

	public void setLogoUnit(FileUnit logoUnit) {
		this.logoUnit = logoUnit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public long getDownsize() {
		return downsize;
	}

	public void setDownsize(long downsize) {
		this.downsize = downsize;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public FileUnit getFileUnit() {
		return fileUnit;
	}

	public void setFileUnit(FileUnit fileUnit) {
		this.fileUnit = fileUnit;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getPackagename() {
		return packagename;
	}
	public void setDowncount(int downcount) {
		this.downcount = downcount;
	}

	public int getDowncount() {
		return downcount;
	}

	public void setDoneReport(boolean isDoneReport) {
		this.isDoneReport = isDoneReport;
	}

	public boolean isDoneReport() {
		return isDoneReport;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getResid() {
		return resid;
	}

	public void setReportList(ArrayList<ReportUnit> reportList) {
		this.reportList = reportList;
	}

	public ArrayList<ReportUnit> getReportList() {
		return reportList;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setInstalltime(long installtime) {
		this.installtime = installtime;
	}

	public long getInstalltime() {
		return installtime;
	}



	/**
	 * Non-static inner class, so each instance needs an enclosing DownUnit, which createReport
	 * supplies; its id is a String while the outer id is an int.
	 */
	public class ReportUnit {
		private String action;
		private long starttime;
		private long endtime;
		private String id;
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public long getStarttime() {
			return starttime;
		}
		public void setStarttime(long starttime) {
			this.starttime = starttime;
		}
		public long getEndtime() {
			return endtime;
		}
		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
	}

}
