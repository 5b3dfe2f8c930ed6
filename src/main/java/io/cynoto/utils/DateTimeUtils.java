/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into epoch milliseconds or a relative age. toTime gives 0 on
 * null or any parse failure. toSimpleString shows the age in days, hours, minutes or seconds, and
 * only the date part after more than 7 whole days. Empty input gives "", and an unparsable string
 * comes back unchanged.
 */
package io.cynoto.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
	
	public static long toTime(String str){
		long time = 0;
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(str);
			time = date.getTime();
		}catch (Exception e) {
			
		}
		return time;
	}
	
	public static String toSimpleString(String str){
		if (TextUtils.isEmpty(str)) {
			str = "";
		}else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date now = new Date();
				Date date = df.parse(str);
				long l = now.getTime() - date.getTime();
				long day = l / (24 * 60 * 60 * 1000);
				// Each unit subtracts the larger ones. For example, 98,400,000 ms gives day 1,
				// hour 27-24 = 3 and min 1640-1440-180 = 20, and only the day shows, as "1天前".
				long hour = (l / (60 * 60 * 1000) - day * 24);
				long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
				StringBuffer sb = new StringBuffer(); 
				if (day > 7) {
					sb.append(str.split(" ")[0]);
				}else if (day > 0) {
					sb.append(day+"天前");
				}else if (hour > 0) {
					sb.append(hour+"小时前");
				}else if (min > 0) {
					sb.append(min+"分前");
				}else {
					sb.append(s+"秒前");
				}
				str = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
