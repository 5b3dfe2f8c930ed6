/*
 * Serializable record of one visit to a view: its visit time, a stay time, a referer string and a
 * list of action-name maps.
 */
package io.cynoto.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityVisit implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String view;
	private long visitTime;
	private long stayTime;
	private String referer;
	
	/**
	 * Each entry maps a name to a Long. The list starts empty, so getActionNames returns a list
	 * unless setActionNames stores null. The getter returns the live list, so callers can add to
	 * it directly.
	 */
	private List<Map<String,Long>> actionNames = new ArrayList<Map<String,Long>>();
	

    /**
     * Stay time starts at 0 and referer at null; callers fill them in later through the setters.
     */
    public ActivityVisit(long visitTime, String view) {
        super();
        this.visitTime = visitTime;
        this.view = view;
        this.stayTime = 0;
        this.referer = null;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public List<Map<String, Long>> getActionNames() {
        return actionNames;
    }

    public void setActionNames(List<Map<String, Long>> actionNames) {
        this.actionNames = actionNames;
    }

    /**
     * Leaves out actionNames, so two visits that differ only in their actions print the same.
     */
    @Override
    public String toString() {
        return "ActivityVisit [stayTime=" + stayTime + ", referer=" + referer + ", visitTime=" + visitTime + ", view="
                + view + "]";
    }

}
