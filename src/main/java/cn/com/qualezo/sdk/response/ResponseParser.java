/*
 * Turns JSON response strings into MInitData and MAdEntity objects. Field reads go through
 * getStringOrEmpty, getJsonObject and getJsonArray, which catch JSONException. A missing key
 * therefore becomes an empty string or null instead of stopping the parse. parseInitData returns
 * an object only for a complete success response. parseAdEntity fills an entity from whatever
 * fields exist and attaches material and tracking collections only when they hold entries.
 */
package cn.com.qualezo.sdk.response;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.entity.MMaterial;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {

	/**
	 * 初始化接口响应转换
	 */
	protected static MInitData parseInitData(String response) {
		MInitData initData = null;
		if (StringUtil.isEmptyString(response)) {
			return initData;
		}

		try {
			JSONObject jsObj = new JSONObject(response.toString());
			String status = getStringOrEmpty(jsObj, "status");
			String ad = getStringOrEmpty(jsObj, "ad");
			String ru = getStringOrEmpty(jsObj, "ru");
			String pk = getStringOrEmpty(jsObj, "pk");
			String mv = getStringOrEmpty(jsObj, "mv");
			String mj = getStringOrEmpty(jsObj, "mj");

			// Success needs all five fields to be non-empty, and the status check ignores case, so
			// SUCCESS also passes. A success response that lacks, for example, mj falls through
			// with initData still null.
			if (status.equalsIgnoreCase("success")
					&& ad.length() > 0 && ru.length() > 0 && pk.length() > 0
					&& mv.length() > 0 && mj.length() > 0) {
				initData = new MInitData(ad, ru, pk, mv, mj);
			} else if (status.equalsIgnoreCase("failure")) {
				String errcode = getStringOrEmpty(jsObj, "errcode");
				// The failure is thrown and caught just below, so it also ends as null; the error
				// code is not passed back to the caller.
				if (errcode != null) {
					throw new Exception(errcode);
				}
			}

		} catch (Exception e) {
			// Malformed JSON and failure statuses both end here, giving the caller null.
			initData = null;
		}
		return initData;
	}

	/**
	 * 广告资源响应转换
	 */
	protected static MAdEntity parseAdEntity(String response) {
		MAdEntity entity = null;
		if (StringUtil.isEmptyString(response)) {
			return entity;
		}

		try {
			JSONObject jsObj = new JSONObject(response.toString());
			String status = getStringOrEmpty(jsObj, "status");
			// A failure response whose reset equals 1 returns at once with an entity that carries
			// only the reset flag. Any other failure falls through to the full parse below.
			if (status.equalsIgnoreCase("failure")) {
				String errcode = getStringOrEmpty(jsObj, "errcode");
				String needReset = getStringOrEmpty(jsObj, "reset");
				if (needReset != null && needReset.equalsIgnoreCase("1")) {
					MAdEntity errEntity = new MAdEntity();
					errEntity.setNeedReset(needReset);
					return errEntity;
				}
			}

			entity = new MAdEntity();
			entity.setAdType(getStringOrEmpty(jsObj, "type"));
			entity.setNeedReset(getStringOrEmpty(jsObj, "reset"));
			entity.setClickUrl(getStringOrEmpty(jsObj, "cu"));
			String isOpenSys = getStringOrEmpty(jsObj, "outside");
			// outside equal to 1 sets the isOpenSys flag; any other or missing value leaves the
			// entity's default untouched.
			if (isOpenSys != null && isOpenSys.equalsIgnoreCase("1")) {
				entity.setIsOpenSys(true);
			}

			entity.setRt(getStringOrEmpty(jsObj, "rt"));
			entity.setGuid(getStringOrEmpty(jsObj, "guid"));
			entity.setMpp(getStringOrEmpty(jsObj, "mpp"));

			// When lbs is missing, getJsonObject returns null, and getStringOrEmpty then gives an
			// empty string for each of lat, lng and dst.
			JSONObject lbs = getJsonObject(jsObj, "lbs");
			entity.setLat(getStringOrEmpty(lbs, "lat"));
			entity.setLng(getStringOrEmpty(lbs, "lng"));
			entity.setDst(getStringOrEmpty(lbs, "dst"));

			JSONArray mtrArr = getJsonArray(jsObj, "mtr");
			ArrayList<MMaterial> mtrList = null;
			if (mtrArr != null && mtrArr.length() > 0) {
				int len = mtrArr.length();
				mtrList = new ArrayList<MMaterial>();
				for (int i = 0; i < len; i++) {
					// getJSONObject throws JSONException for an element that is not an object,
					// which aborts the whole parse and makes the method return null.
					JSONObject mtrObj = mtrArr.getJSONObject(i);
					if (mtrObj != null) {
						String type = getStringOrEmpty(mtrObj, "type");
						String url = getStringOrEmpty(mtrObj, "url");
						String text = getStringOrEmpty(mtrObj, "text");
						// A material is kept only if it has a non-empty type plus a url or a text.
						// For example, type image/png with an empty url and no text is skipped.
						if (type == null || type.length() <= 0
								|| (url.length() <= 0 && text.length() <= 0)) {
							continue;
						}

						MMaterial material = new MMaterial();
						material.setType(type);
						material.setUrl(url);
						material.setText(text);
						// A missing w or h reaches parseIntOrDefault as an empty string, with 0 as
						// the default.
						material.setWidth(StringUtil.parseIntOrDefault(
								getStringOrEmpty(mtrObj, "w"), 0));
						material.setHeight(StringUtil.parseIntOrDefault(
								getStringOrEmpty(mtrObj, "h"), 0));
						System.out.println("素材宽高wh="+material.getWidth()+","+material.getHeight());
						material.setmLandscape(getStringOrEmpty(mtrObj, "lt"));
						String isNoTransparent = getStringOrEmpty(mtrObj, "tsr");
						// tsr equal to 0 clears the transparent flag; any other or missing value
						// keeps the MMaterial default.
						if (isNoTransparent != null
								&& isNoTransparent.equalsIgnoreCase("0")) {
							material.setmTransparent(false);
						}
						mtrList.add(material);
					}

				}
			}
			// If every element was skipped, the material list on the entity stays unset instead of
			// being set to an empty list.
			if (mtrList != null && mtrList.size() > 0) {
				entity.setMaterialList(mtrList);
			}

			// adinfor is optional; without it, mid and cid are never set.
			JSONObject inforObj = getJsonObject(jsObj, "adinfor");
			if (inforObj != null) {
				entity.setAdMid(getStringOrEmpty(inforObj, "mid"));
				entity.setAdCid(getStringOrEmpty(inforObj, "cid"));
			}

			// The ca object supplies the confirm area's x, y, width and height as unparsed
			// strings.
			JSONObject areaObj = getJsonObject(jsObj, "ca");
			if (areaObj != null) {
				entity.setConfirmX(getStringOrEmpty(areaObj, "x"));
				entity.setConfirmY(getStringOrEmpty(areaObj, "y"));
				entity.setConfirmWidth(getStringOrEmpty(areaObj, "w"));
				entity.setConfirmHeight(getStringOrEmpty(areaObj, "h"));
			}

			JSONArray trackingArr = getJsonArray(jsObj, "tracking");
			HashMap<Integer, ArrayList<String>> trackingMap = null;
			if (trackingArr != null && trackingArr.length() > 0) {
				int len = trackingArr.length();
				trackingMap = new HashMap<Integer, ArrayList<String>>();
				for (int i = 0; i < len; i++) {
					JSONObject trackObj = trackingArr.getJSONObject(i);
					if (trackObj != null) {
						// Tracking lists are keyed by et, and a missing et becomes key 0. A later
						// group with the same et replaces the earlier list, and a group with an
						// empty or missing tku array adds nothing.
						Integer et = StringUtil.parseIntOrDefault(
								getStringOrEmpty(trackObj, "et"), 0);
						JSONArray tkuArr = getJsonArray(trackObj, "tku");
						if (tkuArr != null && tkuArr.length() > 0) {
							ArrayList<String> urlList = new ArrayList<String>();
							for (int j = 0; j < tkuArr.length(); j++) {
								urlList.add(tkuArr.getString(j));
							}

							trackingMap.put(et, urlList);
						}
					}

				}
			}
			if (trackingMap != null && trackingMap.size() > 0) {
				entity.setTrackingList(trackingMap);
			}

		} catch (JSONException e) {
			// Only JSONException is caught here, so malformed JSON or a bad element yields null.
			entity = null;
		}
		return entity;
	}

	/**
	 * A missing key or a value that is not an array gives null instead of an exception.
	 */
	private static JSONArray getJsonArray(JSONObject jsObj, String key) {
		JSONArray jsArr = null;
		try {
			jsArr = jsObj.getJSONArray(key);
		} catch (JSONException e) {
			jsArr = null;
		}
		return jsArr;
	}

	/**
	 * A missing key or a value that is not an object gives null instead of an exception.
	 */
	private static JSONObject getJsonObject(JSONObject jsObj, String key) {
		JSONObject jsObject = null;
		try {
			jsObject = jsObj.getJSONObject(key);
		} catch (JSONException e) {
			jsObject = null;
		}
		return jsObject;
	}

	/**
	 * A null object or a missing key gives an empty string, which lets callers chain lookups such
	 * as lbs then lat without null checks on the object.
	 */
	private static String getStringOrEmpty(JSONObject jsObj, String key) {
		String value = "";
		try {
			if (jsObj != null) {
				value = jsObj.getString(key);
			}
		} catch (JSONException e) {
			value = "";
		}
		return value;
	}
}
