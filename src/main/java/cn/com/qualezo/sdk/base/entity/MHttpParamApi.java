/*
 * Holds the parameter and header key names used in HTTP requests and joins a map of parameters
 * into a key=value&key=value string. The constants are shared keys, needParamList groups a subset
 * of them, and coverMapToRequestParamStr does the joining without URL-encoding keys or values.
 */
package cn.com.qualezo.sdk.base.entity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MHttpParamApi {

    public static final String PARAM_LT = "";
    public static final String PARAM_RS = "";
    public static final String PARAM_CHAN = "chan";


    public static final String PARAM_VDID = "vdid";


    public static final String PARAM_TS = "";
    public static final String PARAM_AID = "";
    public static final String PARAM_BN = "";
    public static final String PARAM_MN = "";
    public static final String PARAM_MIMES = "mimes";
    public static final String PARAM_LCT = "";
    public static final String PARAM_OST = "";
    public static final String PARAM_OSV = "";
    public static final String PARAM_MAC = "mac";
    public static final String PARAM_OUID = "ouid";
    public static final String PARAM_AH = "";
    public static final String PARAM_AW = "";
    public static final String PARAM_MNC = "";
    public static final String PARAM_IDFA = "idfa";
    public static final String PARAM_NET = "net";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_UA = "";
    public static final String PARAM_API = "api";
    public static final String PARAM_IP = "";
    public static final String PARAM_PROT = "prot";
    public static final String PARAM_CLID = "clid";
    public static final String PARAM_MAXDU = "";
    public static final String PARAM_MINDU = "mindu";
    public static final String PARAM_UT = "";
    public static final String PARAM_ANM = "";
    public static final String PARAM_PPI = "";
    public static final String PARAM_ANID = "anid";
    public static final String PARAM_CTMID = "ctmid";
    public static final String PARAM_PNM = "";
    public static final String PARAM_FMT = "";


    public static final String HEAD_VERSION = "version";
    public static final String HEAD_VK = "";


    /**
     * Arrays.asList gives a fixed-size list, so add or remove on needParamList throws
     * UnsupportedOperationException; it is public and static, so an element replaced with set is
     * seen by every user.
     */
    public static final List needParamList = Arrays.asList(PARAM_TS,
            PARAM_AID,
            PARAM_BN,
            PARAM_MN,
            PARAM_LCT,
            PARAM_OST,
            PARAM_OSV,
            PARAM_MNC,
            PARAM_UA,
            PARAM_IP,
            PARAM_MAXDU);


    /**
     * 将参数存于MAP 拼接成http请求参数
     */
    public static String coverMapToRequestParamStr(final Map requestParamMap) {

        // A null or empty map yields the empty string.
        String requestParamStr = "";

        if (requestParamMap != null && !requestParamMap.isEmpty()) {
            StringBuffer requestParamSbuffer = new StringBuffer();
            // Parameter order follows the map's key iteration, so with a HashMap the order in the
            // result is not fixed.
            Iterator keyIterator = requestParamMap.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                // Keys and values must be Strings or a ClassCastException is thrown; a null value
                // is written as the text "null". For example, {a=1, b=2} becomes "a=1&b=2&" at
                // this point.
                requestParamSbuffer.append(key).append("=").append((String) requestParamMap.get(key)).append("&");
            }

            requestParamStr = requestParamSbuffer.toString();
            // Strips the one trailing "&" the loop leaves, turning "a=1&b=2&" into "a=1&b=2".
            if (requestParamStr.endsWith("&")) {
                requestParamStr = requestParamStr.substring(0, requestParamStr.lastIndexOf("&"));
            }
        }

        return requestParamStr;
    }


}
