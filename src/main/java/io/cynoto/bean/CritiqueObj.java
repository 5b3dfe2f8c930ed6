/*
 * Groups a list of Critique items under one scid string. The list starts empty, and getCriList
 * returns the live list.
 */
package io.cynoto.bean;

import java.util.ArrayList;

public class CritiqueObj {
	private String scid;
	private ArrayList<Critique> criList = new ArrayList<Critique>();
	public ArrayList<Critique> getCriList() {
		return criList;
	}
	public void setCriList(ArrayList<Critique> criList) {
		this.criList = criList;
	}
	public String getScid() {
		return scid;
	}
	public void setScid(String scid) {
		this.scid = scid;
	}
	
	
}
