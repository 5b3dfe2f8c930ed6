package io.cynoto.bean;

import android.text.TextUtils;

import io.cynoto.constants.TaskType;
import io.cynoto.global.Global;
import io.cynoto.third.viewbuilder.click.ActionType;
import io.cynoto.ui.activity.appinfo.AppInfoActivity;
import io.cynoto.ui.view.ClickAction;
import io.cynoto.utils.DateUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serializable task bean. Status and type are stored raw and converted to enums on read. The
 * natural ordering looks only at taskPack.
 */
public class Task implements Serializable,Comparable<Task>{
	/**
	 * Named values for the uiType field.
	 */
	public static final int UI_TYPE_NORMAL = 0;
	public static final int UI_TYPE_LUXURY = 1;
    
	private static final long serialVersionUID = 1L;
    private int id;
	private int resourceId;
    private int actionId;
    private int activeTime;
    private int apkDownloadTimes;
    private int apkId;
    private int apkLikeCount;
    private String apkMinSdk;
    private String apkPackage;
    private int apkRating;
    private int apkSize;
    private int apkType;
    private String apkVersionName;
    private String brief;
    private String detail;
    private String icon;
    private ArrayList<String> labels;
    private String ingLabel;
    /**
     * Cache built from installInfo by getInstallInfos; it is not reset when setInstallInfo is
     * called later.
     */
    private ArrayList<InstallInfo> installInfos;
    private String appInfo;
    private String taskDesc;
    private String updateContent;
    private ArrayList<String> installInfo;
    private String link;
    private String name;
    private ArrayList<String> screenShots;
    private String headImg;
    private String detailImg;
    private int uiType;
    private String completeTime;


    /**
     * Raw int; getStatus maps it to Status and yields null for anything but 0, 1 or 2.
     */
    private int status;//current state
    private ArrayList<PhaseDesc> phaseDescs;
    private int phaseCount;
    private int phase;
    private int phaseScore;
    private String phaseDesc;
    private String ingLabelColor;
    private int completePercent;
    
    
    /**
     * Raw string; getType converts it through TaskType on every call.
     */
    private String type;

    private String apkDownloadTimesCn;
    private int apkCommentCount;//评论数
    private String apkLikeCountDesc;//点赞数
    private String apkSizeDesc;
    private int totalScore;
    
    private int newScores;
    
    public int getCompletePercent() {
		return completePercent;
	}

	public void setCompletePercent(int completePercent) {
		this.completePercent = completePercent;
	}

	private int newDays;
	

	private int isFinishedToday;//是否已完成(只应用于每日分享和付费任务)，1为完成，0为未完成 title为"每日分享"的任务需要判断此字段。


	private String taskPack;
	public String getTaskPack() {
		return taskPack;
	}

	public void setTaskPack(String taskPack) {
		this.taskPack = taskPack;
	}

	/**
	 * @return the ingLabelColor
	 */
	public String getIngLabelColor() {
		return ingLabelColor;
	}

	/**
	 * @param ingLabelColor the ingLabelColor to set
	 */
	public void setIngLabelColor(String ingLabelColor) {
		this.ingLabelColor = ingLabelColor;
	}

	private Object params;
    /**
     * @return the labels
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    /**
     * @param labels the labels to set
     */
    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    /**
     * @return the ingLabel
     */
    public String getIngLabel() {
        return ingLabel;
    }

    /**
     * @param ingLabel the ingLabel to set
     */
    public void setIngLabel(String ingLabel) {
        this.ingLabel = ingLabel;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public void setDetailImg(String detailImg) {
        this.detailImg = detailImg;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /**
     * @return the uiType
     */
    public int getUiType() {
        return uiType;
    }

    /**
     * @param uiType the uiType to set
     */
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    /**
     * @return the taskDesc
     */
    public String getTaskDesc() {
        return taskDesc;
    }

    /**
     * @param taskDesc the taskDesc to set
     */
    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    /**
	 * @return the params
	 */
	public Object getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 */
	public void setParams(Object params) {
		this.params = params;
	}

	/**
     * @return the actionId
     */
    public int getActionId() {
        return actionId;
    }

    /**
     * @param actionId the actionId to set
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * @return the activeTime
     */
    public int getActiveTime() {
        return activeTime;
    }

    /**
     * @param activeTime the activeTime to set
     */
    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * @return the apkDownloadTimes
     */
    public int getApkDownloadTimes() {
        return apkDownloadTimes;
    }

    /**
     * @param apkDownloadTimes the apkDownloadTimes to set
     */
    public void setApkDownloadTimes(int apkDownloadTimes) {
        this.apkDownloadTimes = apkDownloadTimes;
    }

    /**
     * @return the apkId
     */
    public int getApkId() {
        return apkId;
    }

    /**
     * @param apkId the apkId to set
     */
    public void setApkId(int apkId) {
        this.apkId = apkId;
    }

    /**
     * @return the apkLikeCount
     */
    public int getApkLikeCount() {
        return apkLikeCount;
    }

    /**
     * @param apkLikeCount the apkLikeCount to set
     */
    public void setApkLikeCount(int apkLikeCount) {
        this.apkLikeCount = apkLikeCount;
    }

    /**
     * @return the apkMinSdk
     */
    public String getApkMinSdk() {
        return apkMinSdk;
    }

    /**
     * @param apkMinSdk the apkMinSdk to set
     */
    public void setApkMinSdk(String apkMinSdk) {
        this.apkMinSdk = apkMinSdk;
    }

    /**
     * @return the apkPackage
     */
    public String getApkPackage() {
        return apkPackage;
    }

    /**
     * @param apkPackage the apkPackage to set
     */
    public void setApkPackage(String apkPackage) {
        this.apkPackage = apkPackage;
    }

    /**
     * @return the apkRating
     */
    public int getApkRating() {
        return apkRating;
    }

    /**
     * @param apkRating the apkRating to set
     */
    public void setApkRating(int apkRating) {
        this.apkRating = apkRating;
    }

    /**
     * @return the apkSize
     */
    public int getApkSize() {
        return apkSize;
    }

    /**
     * @param apkSize the apkSize to set
     */
    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * @return the apkType
     */
    public int getApkType() {
        return apkType;
    }

    /**
     * @param apkType the apkType to set
     */
    public void setApkType(int apkType) {
        this.apkType = apkType;
    }

    /**
     * @return the apkVersionName
     */
    public String getApkVersionName() {
        return apkVersionName;
    }

    /**
     * @param apkVersionName the apkVersionName to set
     */
    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    /**
     * @return the brief
     */
    public String getBrief() {
        return brief;
    }

    /**
     * @param brief the brief to set
     */
    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * @return the detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * @param detail the detail to set
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the installInfo
     */
    public List<String> getInstallInfo() {
        return installInfo;
    }

    /**
     * 获取任务今天是否已完成
     * @return the isFinishedToday
     */
    public int getIsFinishedToday() {
        return isFinishedToday;
    }

    /**
     * 设置任务今天是否已完成
     * @param isFinishedToday the isFinishedToday to set
     */
    public void setIsFinishedToday(int isFinishedToday) {
        this.isFinishedToday = isFinishedToday;
    }

    /**
     * @return the installInfos, parsed from installInfo on first use
     */
    public List<InstallInfo> getInstallInfos() {
        // Parsed once, on the first call while installInfo is set. Later changes to installInfo
        // are not seen, and a null installInfo returns null.
        if(installInfos==null&&installInfo!=null){
            installInfos = new ArrayList<InstallInfo>();
            for(String temp:installInfo){
                // Only entries with exactly three comma-separated parts are kept, so "a,b,1024"
                // gives InstallInfo("a", "b", 1024L). A third part that is not a long throws
                // NumberFormatException out of this getter.
                String[] arr = temp.split(",");
                if(arr.length==3){
                    InstallInfo installUnit = new InstallInfo(arr[0], arr[1], Long.parseLong(arr[2]));
                    installInfos.add(installUnit);
                }
            }
            
        }
        return installInfos;
    }

    /**
     * @param installInfo the installInfo to set
     */
    public void setInstallInfo(ArrayList<String> installInfo) {
        this.installInfo = installInfo;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the phase
     */
    public int getPhase() {
        return phase;
    }

    /**
     * @param phase the phase to set
     */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * @return the phaseCount
     */
    public int getPhaseCount() {
        return phaseCount;
    }

    /**
     * @param phaseCount the phaseCount to set
     */
    public void setPhaseCount(int phaseCount) {
        this.phaseCount = phaseCount;
    }

    /**
     * @return the phaseDesc
     */
    public String getPhaseDesc() {
        return phaseDesc;
    }

    /**
     * @param phaseDesc the phaseDesc to set
     */
    public void setPhaseDesc(String phaseDesc) {
        this.phaseDesc = phaseDesc;
    }

    public List<PhaseDesc> getPhaseDescs() {
        return phaseDescs;
    }

    /**
     * 判断奖励是否达到领取条件
     * @param index
     * @return
     */
    public boolean canDrawReward(int index){
    	// Out-of-range or negative indexes and a null list give false rather than throwing. Only a
    	// phase whose status is exactly 1 counts as claimable.
    	if(phaseDescs!=null
    			&&phaseDescs.size()>index
    			&&index >= 0&&phaseDescs.get(index).getStatus()==1){
    		return true;
    	}
    	return false;
    }

    public void setPhaseDescs(ArrayList<PhaseDesc> phaseDescs) {
        this.phaseDescs = phaseDescs;
    }

    public int getPhaseScore() {
        return phaseScore;
    }

    public void setPhaseScore(int phaseScore) {
        this.phaseScore = phaseScore;
    }

    public List<String> getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(ArrayList<String> screenShots) {
        this.screenShots = screenShots;
    }

    /**
     * Returns null when the stored value matches no Status.
     */
    public Status getStatus() {
        return Status.getByValue(status);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public TaskType getType() {
        return TaskType.getByValue(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public enum Status {
        /**
         * These values must match the raw ints stored in the status field.
         */
        NEW(0), IN_PROGRESS(1), FINISHED(2);
        private final int value; 
        Status(int value) {
            this.value = value;

        }
        public int getValue() {
            return this.value;
        }

        /**
         * Linear scan over the three constants; an unknown value gives null.
         */
        public static Status getByValue(int value) {
            for (Status task : Status.values()) {
                if (task.getValue() == value)
                    return task;
            }

            return null;
        }
    }
    
    
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Opens AppInfoActivity with the task id as its parameter string, so id 42 gives "id=42";
     * actionId is passed as its decimal string.
     */
    public ClickAction getClickAction(){
        return new ClickAction(String.valueOf(actionId),
                ActionType.ACTIVITY.getValue(),
                AppInfoActivity.class.getName(),"id="+id,Global.DEFAULT_CLICK_MONITOR);
    }
    
    public String getApkDownloadTimesCn() {
		return apkDownloadTimesCn;
	}

	public void setApkDownloadTimesCn(String apkDownloadTimesCn) {
		this.apkDownloadTimesCn = apkDownloadTimesCn;
	}

	public int getApkCommentCount() {
		return apkCommentCount;
	}

	public void setApkCommentCount(int apkCommentCount) {
		this.apkCommentCount = apkCommentCount;
	}

	public String getApkLikeCountDesc() {
		return apkLikeCountDesc;
	}

	public void setApkLikeCountDesc(String apkLikeCountDesc) {
		this.apkLikeCountDesc = apkLikeCountDesc;
	}

	public String getApkSizeDesc() {
		return apkSizeDesc;
	}

	public void setApkSizeDesc(String apkSizeDesc) {
		this.apkSizeDesc = apkSizeDesc;
	}

	public int getNewDays() {
		return newDays;
	}

	public void setNewDays(int newDays) {
		this.newDays = newDays;
	}

	public int getNewScores() {
		return newScores;
	}

	public void setNewScores(int newScores) {
		this.newScores = newScores;
	}
	/**
	 * Returns the day difference from DateUtils between completeTime ("yyyy-MM-dd") and now, as a
	 * string, not the stored date. It returns null when completeTime is unset. A parse failure
	 * returns "0", the same text as a zero-day result.
	 */
	public String getCompleteTime() {
		// Fixed locale, so parsing does not depend on the device setting; a new formatter is made
		// on every call.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		int day = 0;
		try {
			if(completeTime==null){
				return null;
			}
			Date date = df.parse(completeTime);
			Date date2 = Calendar.getInstance().getTime();
			day = DateUtils.getDifferDays(date, date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(day);
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	/**
	 * Returns a non-zero result only when both taskPack values are non-empty. "已完成" sorts after
	 * every other non-empty value, so "已完成" against "去完成" gives 1 and the reverse gives -1; other
	 * non-empty pairs give 0. If either value is empty the result is 0.
	 */
	@Override
	public int compareTo(Task another) {
		if(!TextUtils.isEmpty(getTaskPack())&&!TextUtils.isEmpty(another.getTaskPack())){
			boolean done = getTaskPack().equals("已完成");
			boolean anotherDone = another.getTaskPack().equals("已完成");
			if(done==anotherDone){
				return 0;
			}
			return done?1:-1;
		}
		return 0;
	}
}
