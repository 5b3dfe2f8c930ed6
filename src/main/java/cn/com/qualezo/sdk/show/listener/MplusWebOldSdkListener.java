/*
 * Callbacks a host implements to carry out actions such as opening URLs, vibration, video,
 * pictures, calendar entries, bookmarks and sensor or blow control; ten take a raw string argument
 * and actevt takes an EtType.
 */
package cn.com.qualezo.sdk.show.listener;

import cn.com.qualezo.sdk.base.enums.EtType;

public interface MplusWebOldSdkListener {
    public void addpicture(String jsonParme);
    public void opensensor();
    public void closesensor();
    public void adClick(String clickId);
    public void openbysystem(String url);
    public void openweb(String url);
    public void vibrate(String millose);
    public void openvideo(String url);
    public void closeweb(String url);
    public void actevt(EtType etType);
    public void startblow();
    public void endblow();
    public void supports();
    public void addcalendar(String calendarParme);
    public void loadsdkinfo(String sdkInfoUrl);

    public void addbookmark(String jsonParme);
}
