/*
 * Wraps the system WifiManager in one lazily created instance to scan nearby access points, switch
 * Wi-Fi on or off, and add or remove open network configurations. scan() rebuilds the shared
 * Global.wifiList with one WifiUnit per distinct SSID, marking units that are locked, already
 * configured or currently connected. getFreeWifiList() filters whatever is in Global.wifiList into
 * its own reusable list, so it reflects the last scan or other writes to that list. Both methods
 * lock on Global.wifiList while they touch it. addNetwork(WifiUnit) builds an open configuration
 * in createWifiInfo, which first deletes any saved configuration with the same SSID, then adds and
 * enables it.
 */
package io.cynoto.utils.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import io.cynoto.CynoToApp;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI控制器
 * @ClassName: WifiControler
 */
public class WifiControler {
    
    /**
     * Set on the first getInstance call and never reset in this class, so every caller shares one
     * WifiManager and one result list.
     */
    private static WifiControler sWifiControler = null;
    
    /**
     * Bucket count for calculateSignalLevel, which then returns 0 to 3; scan adds 1, so WifiUnit
     * levels run from 1 to 4.
     */
    private static final int NUM_LEVEL_THREE = 4;
    
    /**
     * This and the wep marker are searched for in the lowercased capabilities string of a scan
     * result to decide whether the network is locked.
     */
    private final String mWPALOCKTYPE = "wpa";
    
    private final String mWEPLOCKTYPE = "wep";
    
    /**
     * One scanned network as the app sees it: SSID without quotes, level 1 to 4, BSSID, the raw
     * capabilities string as locktype, and flags set by scan. It is an inner class, so each
     * instance is tied to a WifiControler.
     */
    public class WifiUnit extends BaseModel{
        
        private String locktype; //wifi加密方式
        
        private String mSsid;
        
        private int level;
        
        private String bSSid;
        
        /**
         * Saved configuration whose unquoted SSID equals this unit's SSID, filled in by scan;
         * stays null when none matches.
         */
        private WifiConfiguration wifiConfiguration;
        
        /**
         * True when the capabilities string contains wep or wpa in any letter case.
         */
        private boolean lock = false;
        
        private boolean cynoto = false;
        /**
         * Set by scan on the unit whose SSID equals the connected network's SSID; units are
         * rebuilt on each scan, so it never carries over.
         */
        private boolean current = false;
        
        public WifiUnit(){}
        
        /**
         * lock, cynoto and current start as false. locktype stays null until setLocktype is
         * called.
         */
        public WifiUnit(String mssid, int mlevel, String mbSSid) {
            this.mSsid = mssid;
            this.level = mlevel;
            this.bSSid = mbSSid;
        }
        
        public final boolean isCynoto() {
            return cynoto;
        }

        public final void setCynoto(boolean mhiwifi) {
            this.cynoto = mhiwifi;
        }
        
        public final String getLocktype() {
            return locktype;
        }

        public final void setLocktype(String mlocktype) {
            this.locktype = mlocktype;
        }



        public final String getSsid() {
            return mSsid;
        }

        public final void setSsid(String argSsid) {
            this.mSsid = argSsid;
        }

        public final int getLevel() {
            return level;
        }
         
        public final String getbSSid() {
            return bSSid;
        }

        public final void setbSSid(String mbSSid) {
            this.bSSid = mbSSid;
        }
        
        public final void setWifiConfiguration(WifiConfiguration mwifiConfiguration) {
            this.wifiConfiguration = mwifiConfiguration;
        }

        public final WifiConfiguration getWifiConfiguration() {
            return wifiConfiguration;
        }

        public final void setLock(boolean islock) {
            this.lock = islock;
        }
        
        public final boolean isLock() {
            return lock;
        }
        public final void setCurrent(boolean iscurrent) {
            this.current = iscurrent;
        }
        public final boolean isCurrent() {
            return current;
        }
        
    }
    
    //WIFI管理，可控制的热点
    private WifiManager wifiManager;
    
    /**
     * Captured once in the constructor; scan reads a fresh connection info instead of this one.
     */
    private WifiInfo mWifiInfo; // 获取wifi信息
    /**
     * Emptied at the end of each scan that found results, so it holds nothing useful between
     * scans.
     */
    private List<ScanResult> scanResultList;  // wifi列表
    /**
     * Saved networks read at the last scan made while Wi-Fi was on; null before such a scan.
     */
    private List<WifiConfiguration> mWifiConfigurations; //已配置的WIFI列表
    
    /**
     * Per-result duplicate flag, reset at the start of each loop pass in scan.
     */
    private boolean isExist = false;
    
    /**
     * Cleared and refilled by every getFreeWifiList call, so a list returned earlier changes under
     * its holder on the next call.
     */
    List<WifiUnit> wifiList = new ArrayList<WifiUnit>();
    
    private WifiControler() {
        // Records the connection info present when the instance is created.
        wifiManager = (WifiManager) CynoToApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        setmWifiInfo(wifiManager.getConnectionInfo());  
    }
    
    /**
     * @return WifiControler实例
     */
    public static WifiControler getInstance() {
        // First call creates the instance; later calls return the same object.
        if (null == sWifiControler) {
            sWifiControler = new WifiControler();
        }
        return sWifiControler;
    }
    
    /**
     * @Description: 判断手机Wifi设置是否处于开启状态
     * @return boolean 开关开启: true 开关关闭: false
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean hasFreeWifi() {
        // Returns true whatever the scan found.
        return true;
    }
    
    /**
     * 返回WIFI列表
     * @return List<WifiUnit>
     */
    public List<WifiUnit> getFreeWifiList(){
        // Cleared before the lock is taken, so the result is empty if the shared list has no
        // units.
        wifiList.clear();
        synchronized(Global.wifiList){
        try{
            if(Global.wifiList != null && Global.wifiList.size()>0){
               // A unit is kept if its SSID is "<unknown ssid>", or it starts with a configured
               // tag and is unlocked, or its BSSID matches a known cynoto. A unit matching several
               // rules or tags is added once per match.
               List<String> tagList =  Global.getAppConfig().getWifiTag();
               // Stored units are matched to scanned ones by BSSID only.
               List<WifiUnit> knownHiwifis = DaoLocator.getFreeWifiUnitDAO().getAllKnownHiWifis();
               for(WifiUnit wifiUnit : Global.wifiList){
                   if(wifiUnit.getSsid().equals("<unknown ssid>")){
                       wifiList.add(wifiUnit);
                   }
                   if(tagList != null && tagList.size()>0){
                       for(String tag : tagList){
                           // indexOf equal to 0 means the SSID starts with the tag: tag "Free"
                           // keeps "Free_Cafe" but not "MyFree".
                           if(wifiUnit.getSsid().indexOf(tag) ==0){
                               if(wifiUnit.isLock()){
                               }else{
                                  wifiList.add(wifiUnit);
                               }
                           }
                       }
                   }
                   if(knownHiwifis != null && knownHiwifis.size()>0){
                       for(WifiUnit wifi : knownHiwifis){
                          // The break stops after the first stored BSSID match, so this rule adds
                          // a unit at most once.
                          if(wifiUnit.getbSSid().equals(wifi.getbSSid())){
                              wifiList.add(wifiUnit);
                              break;
                          }                          
                       }                      
                   }                                     
               }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        }
        return wifiList;
        
    }
    
    /**
     * @Description: 扫描周围热点 添加wifi
     * @return void
     */
    public final void scan() {
        // With Wi-Fi off, the shared list is only cleared and no scan data is read.
        if (wifiManager.isWifiEnabled()) {
            scanResultList = wifiManager.getScanResults(); // 获取wifi列表
            mWifiConfigurations = wifiManager.getConfiguredNetworks();
            // The shared list is locked while it is rebuilt, so getFreeWifiList never sees it half
            // filled.
            synchronized(Global.wifiList){
                Global.wifiList.clear();
                if(null!=scanResultList&&scanResultList.size()>0){
                    for(ScanResult scanResult: scanResultList){
                     isExist = false;
                     if(scanResult.SSID != null){
                         // Quotes are stripped from the SSID so it compares with the unquoted
                         // names used elsewhere; a result in the strongest of the four buckets (3)
                         // gets level 4.
                         WifiUnit wifiUnit =  new WifiUnit(scanResult.SSID.replaceAll("\"", ""), WifiManager.calculateSignalLevel(scanResult.level, NUM_LEVEL_THREE)+1,scanResult.BSSID);
                         wifiUnit.setLocktype(scanResult.capabilities);
                         wifiUnit.setbSSid(scanResult.BSSID);
                         
                         // For example, "[WPA2-PSK-CCMP][ESS]" contains "wpa" once lowercased and
                         // is marked locked, while "[ESS]" alone stays unlocked.
                         if(wifiUnit.getLocktype().toLowerCase().indexOf(mWEPLOCKTYPE)>=0 
                                 || wifiUnit.getLocktype().toLowerCase().indexOf(mWPALOCKTYPE)>=0){
                             wifiUnit.setLock(true);
                         }
                         
                         if(mWifiConfigurations != null && mWifiConfigurations.size() > 0)
                         {
                             // The loop does not break, so when several saved configurations share
                             // an SSID, the last one wins.
                             for (WifiConfiguration wifiConfiguration : mWifiConfigurations) {
                                 if (null != wifiConfiguration && null != wifiConfiguration.SSID && null != wifiUnit.getSsid()) {
                                     if (wifiConfiguration.SSID.replaceAll("\"", "").equals(wifiUnit.getSsid())) {
                                         wifiUnit.setWifiConfiguration(wifiConfiguration);
                                     }
                                 }
                             }
                         }
                         // Results are deduplicated by SSID: the first result for a name is kept
                         // with its BSSID and level, and later ones for other access points of
                         // that name are dropped.
                         if(!isExist && Global.wifiList.size() > 0){
                                 for(WifiUnit wifiUnit1 : Global.wifiList ){
                                     if(wifiUnit1.getSsid().equals(wifiUnit.getSsid())){                                 
                                         isExist = true;
                                     }
                                 }
                             }
                         if(!isExist){
                               Global.wifiList.add(wifiUnit);
                               }
                        
                         
                     }
                  }
                 // Empties the list returned by getScanResults once it has been copied into units.
                 scanResultList.clear();
                }  
                if(Global.wifiList.size() > 0){
                    // Reads the connection again and strips quotes so it matches the stored SSIDs;
                    // because SSIDs are unique in the list, at most one unit is marked current.
                    WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
                    if(currentWifiInfo != null){
                        if(null != currentWifiInfo.getSSID()){
                            String ssid = currentWifiInfo.getSSID().replaceAll("\"", "");
                            for(WifiUnit wifiUnit1: Global.wifiList){
                                if(ssid.equals(wifiUnit1.getSsid())){
                                    wifiUnit1.setCurrent(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }           
        }else{
            // Callers then see an empty list while Wi-Fi is off.
            Global.wifiList.clear();
        }
        
    }
    
    /**
     * @Description: 连接指定的网络
     * @wcgID 网络ID
     * @return boolean 是否网络连接成功
     */
    public boolean connectConfiguration(int wcgID) {
        boolean isConnected = false;
        // The second argument tells the system to disable the other configured networks; true
        // means the request was accepted, not that the link is up.
        isConnected = wifiManager.enableNetwork(wcgID, true);
        return isConnected;
    }
    /**
     * @Description: 添加一个网络
     * @return -1：失败 正数：networkId
     */
     public final int addNetWork(WifiConfiguration config) {
         if(config != null){
         return wifiManager.addNetwork(config);
         }else{
             // Matches the -1 that WifiManager.addNetwork returns on failure, so callers check a
             // single value.
             return -1;
         }
       
          
     }
    
    
    /**
     * @Description: 打开wifi功能
     * @return void
     */
    public final void openWifi() {
        // Only asks for a state change when the radio is in the other state.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
    
    /**
     * @Description: 关闭wifi功能
     * @return void
     */
    public final void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
    
    /**
     * @Description: 检查当前wifi状态
     * @return 0:wifi正在关闭 1:wifi已经关闭 2:wifi正在开启 3：wifi已经打开 4:未知状态
     */
    public final int checkWifiState() {
        // Returns the WifiManager WIFI_STATE constants, whose values are 0 to 4 as listed above.
        return wifiManager.getWifiState();
    }
    /**
     * @Description: 设置WifiManager对象
     * @param mwifiManager
     * @return void
     */
    public final void setWifiManager(WifiManager mwifiManager) {
        // Replaces the manager for every later call on the shared instance.
        this.wifiManager = mwifiManager;
    }
    
    /**
     * @Description: 获取WifiManager对象
     * @return WifiManager
     */
    public final WifiManager getWifiManager() {
        return wifiManager;
    }
    
    
    
    /**
     * @Description: 设置WifiInfo
     * @param mWifiInfo
     * @return: void
     */
    public final void setmWifiInfo(WifiInfo mWifiInfo) {
        this.mWifiInfo = mWifiInfo;
    }

    /**
     * @Description: 获取WifiInfo
     * @return: WifiInfo
     */
    public final WifiInfo getmWifiInfo() {
        return mWifiInfo;
    }
    
    /**
     * @Description: 得到周围网络列表
     * @return List<WifiUnit>
     */
    public final List<WifiUnit> getWifiList() {
        // Returns the shared list itself; scan and getFreeWifiList lock on it while reading or
        // writing.
        return Global.wifiList;
    }
    
    /**
     * Null until scan has run with Wi-Fi enabled.
     */
    public final List<WifiConfiguration> getmWifiConfigurations(){
        return mWifiConfigurations;
    }
    
    /**
     * 删除已存在的同名网络配置
     * @return: void
     */
    public void removeNetWork(WifiUnit wifiUnit) {
        // Looks up a saved configuration by quoted SSID; only the first match is removed.
        WifiConfiguration tempConfig = isExsits(wifiUnit.getSsid());
        if (null != tempConfig) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
    }

    // 执行连接网络操作
    public boolean addNetwork(WifiUnit wifiUnit) {
        // createWifiInfo also removes any saved configuration with this SSID before the new one is
        // added.
        WifiConfiguration wifiConfig = createWifiInfo(wifiUnit);
        int wcgID = wifiManager.addNetwork(wifiConfig);
        // The id from addNetwork is passed on unchecked, so a failed add leaves the result to
        // enableNetwork.
        return wifiManager.enableNetwork(wcgID, true);
    }

    // 创建无密码的网络配置
    private WifiConfiguration createWifiInfo(WifiUnit wifiUnit) {
        
        WifiConfiguration config = new WifiConfiguration();
        // Clears every security bit set so that only the NONE key management set below applies.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.status = WifiConfiguration.Status.ENABLED;
        // Setting the BSSID ties the configuration to the scanned access point rather than any
        // network with that name.
        config.BSSID = wifiUnit.getbSSid();
        // WifiConfiguration expects a plain-text SSID in double quotes, so "Cafe" is stored as
        // "\"Cafe\"".
        config.SSID = "\"" + wifiUnit.getSsid() + "\"";

        // 原有网络删除 先把原来的删除
        removeNetWork(wifiUnit);

        // 修改成无密码
        config.wepKeys[0] = "\"" + "" + "\"";
        // NONE key management marks the configuration as an open network.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.wepTxKeyIndex = 0;

        return config;
    }

    private WifiConfiguration isExsits(String SSID) {
        // Reads the saved networks on every call so recent adds and removals are seen.
        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Compares against the quoted form, matching the way createWifiInfo stores SSIDs.
                if (("\"" + SSID + "\"").equals(existingConfig.SSID)) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

}
