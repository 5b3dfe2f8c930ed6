/*
 * Kinds of device identifier with lowercase names; mac, imei and anid also appear as ut values in
 * RequestParams.buildInitParams.
 */
package cn.com.qualezo.sdk.base.enums;

/**
 * @唯一性标识类型
 */
public enum UniqueType {

	Mac("mac"),
	Imei("imei"),
	Anid("anid"),
	Idfa("idfa"),
	Ouid("ouid"),
	Vdid("vdid"),
	Ctmid("ctmid");

	private String val;

	private UniqueType(String _val) {
		this.val = _val;
	}

	public String getValue() {
		return val;
	}
}
