/*
 * Pairs a DownUnit with an int operation code, an int type and a long time, all set and read
 * through plain accessors.
 */
package io.cynoto.bean;

public class TransObj {
    private int type;
    /**
     * Stored as a long, so a millisecond clock value fits without truncation.
     */
    private long time;
    public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}
	private DownUnit obj;
    private int operate; //1 插入， 2 移除

    public DownUnit getObj() {
        return obj;
    }


    public void setObj(DownUnit obj) {
        this.obj = obj;
    }


    public void setOperate(int operate) {
        this.operate = operate;
    }


    public int getOperate() {
        return operate;
    }


    public void setType(int type) {
        this.type = type;
    }


    public int getType() {
        return type;
    }
}
