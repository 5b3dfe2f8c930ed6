/*
 * Times one package's run. The constructor stamps start with the current wall-clock milliseconds,
 * and stop records end and sets runTime to their difference.
 */
package io.cynoto.bean;

/**
 * 单个应用使用情况
 */
public class AppStatis{
	
	private long start;
	private long end;
	private long runTime;
	private String packageName;
	
	public AppStatis(String pkgName){
		this.start = System.currentTimeMillis();
		this.packageName = pkgName;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getRunTime() {
		return runTime;
	}


	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}
	
	
	
	/**
	 * Can be called more than once. Each call moves end forward and recomputes runTime from the
	 * current start. For example, start 1000 and a stop at 4500 give runTime 3500.
	 */
	public void stop(){
		this.end = System.currentTimeMillis();
		this.runTime = end - start;
	}
	
}
