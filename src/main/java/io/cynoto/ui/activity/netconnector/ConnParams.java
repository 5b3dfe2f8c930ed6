/*
 * Holds process-wide countdowns that pace connection attempts: a 60-second click cooldown, a
 * 10-second phone countdown with a redirect marker, and a wifi toggle wait counted in heartBeat
 * calls. Callers start a countdown, call heartBeat periodically to update it, and read the results
 * through the query methods. The two time-based countdowns are recomputed from wall-clock time;
 * the wifi one only drops by one per heartBeat.
 */
package io.cynoto.ui.activity.netconnector;

public class ConnParams {
    private static ConnParams instance;
    
    
    private ConnParams(){}
    
    //点击后倒计时60秒
    private static final int COUNT = 60;
    //电话倒计时10秒
    private static final int TEL_COUNT = 10;
    //电话重定向的标志值
    private static final int TEL_REDIRECT_COUNT = 5;
    //wifi翻转需要时间
    private static final int ENABLE_WIFI_COUNT = 20;
    
    //进行倒计时
    private int count = 0;
    
    //电话倒计时
    private int telCount = 0; 
    
    //WIFI资源翻转，需要时间
    private int wifiCount = 0;
    
    private long clickTime;
    private long telTime;
    private boolean telRedirect = false;
    
    public int getCount(){
        return count;
    }
    
    /**
     * Created lazily on the first call and shared by all callers.
     */
    public static ConnParams getInstance(){
        
        if(instance==null){
           instance = new ConnParams();
        }
        return instance;
    }
    
    /**
     * 准备开始位倒计时
     */
    public void startToCount(){
        count = COUNT;
        clickTime = System.currentTimeMillis();
    }
    
    /**
     * 开始电话倒计时10秒钟
     */
    public void startToTelCount(){
        telCount = TEL_COUNT;
        telRedirect = false;
        telTime = System.currentTimeMillis();
    }
    
    public void resetTelCount(){
        telCount = 0; 
    }
    
    /**
     * 开始wifi翻转倒计时
     */
    public void startToEnableWifiCount(){
        // Counted in heartBeat calls, not seconds: 20 calls bring it to 0.
        wifiCount = ENABLE_WIFI_COUNT;
    }
    
    /**
     * 重置count
     */
    public void resetCount(){
        count = 0;
    }
    
    
    
    /**
     * wifi翻转倒计时是否结束
     */
    public boolean isNoWifiCount(){
        return wifiCount ==0;
    }
    
    /**
     * 是否处于电话重定向状态
     */
    public boolean isTelRedirect(){
        // The value 5 works as a marker; once set by setTelRedirect, heartBeat does not
        // recompute telCount from telTime.
        return telCount == TEL_REDIRECT_COUNT;
    }
    
    /**
     * Sets the marker value and the flag together. The flag stops heartBeat from recomputing
     * telCount, so isTelRedirect stays true until startToTelCount or resetTelCount.
     */
    public void setTelRedirect(){
        telCount = TEL_REDIRECT_COUNT;
        telRedirect = true;
    }
    
    /**
     * Clicks are allowed once the 60-second countdown has run out or has been reset.
     */
    public boolean isAdmitClick(){
        return count <= 0;
    }
    
    
    /**
     * 更新各倒计时
     */
    public void heartBeat(){
        // Example: 12.5 s after startToCount, count = 60 - 12 = 48. Once count is 0 it is no
        // longer recomputed, so resetCount holds.
        if(count>0){
            count = COUNT - (int)((System.currentTimeMillis() - clickTime)/1000);
            
        }
        if(telCount>0 && !telRedirect){
            telCount = TEL_COUNT - (int)((System.currentTimeMillis() - telTime)/1000);
        }
        
        // An expired countdown stays at 0: it goes to -1 here and is clamped back below.
        if(wifiCount >=0){
            wifiCount--;
        }
        if(wifiCount<0){
            wifiCount = 0;
        }
        // The wall-clock recompute can go negative: 75 s after the click gives 60 - 75 = -15,
        // which is clamped to 0.
        if(count<0){
            count = 0;
        }
        if(telCount<0){
            telCount = 0;
        }
    }
}
