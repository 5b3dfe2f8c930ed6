/*
 * Read-only record of one repair request: each of its ten fields has a getter and none has a
 * setter.
 */
package io.cynoto.bean.factory;

/**
 * A repair request: number, date, type, description, place, photo and status (6 done).
 */
public class RepairBase {

	private int id;

	private String repairNo;

	private String date;

	private String description;

	private String photo;

	/**
	 * The numeric status code, while statusCn holds the text shown for it.
	 */
	private int status;

	private String statusCn;

	private String typeCn;

	private String address;

	/**
	 * Unlike the other fields, this one is named with an underscore, and its getter keeps that
	 * spelling.
	 */
	private String floor_no;

	public int getId() {
		return id;
	}

	public String getRepairNo() {
		return repairNo;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusCn() {
		return statusCn;
	}

	public String getTypeCn() {
		return typeCn;
	}

	public String getAddress() {
		return address;
	}

	public String getFloor_no() {
		return floor_no;
	}
}
