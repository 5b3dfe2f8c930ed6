/*
 * Names event kinds and pairs each with an Integer code from getValue: Show and Click use 2 and 3,
 * and the remaining events take codes 301 to 315.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * @Event类型
 */
public enum EtType {

	Show(2),
	Click(3),
	Call(301),
	Email(302),
	Sms(303),
	OpenVideo(304),
	CreatCalendar(305),
	Resize(306),
	Expand(307),
	StorePicture(308),
	AutoClose(309),
	CustomClose(310),
	Download_completed(311),
	InAreaClick(312),
	OutAreaClick(313),
	AreaClickConfirm(314),
	AreaClickCancle(315);

	private Integer val;

	private EtType(Integer _val) {
		this.val = _val;
	}

	public Integer getValue() {
		return val;
	}
}
