/*
 * Column names of the play_record table that PlayRecordActivity reads and deletes from; its query
 * sorts by cur_time descending, and deletes match on vid.
 */
package io.cynoto.video;

import android.provider.BaseColumns;

public class VideoColumns implements BaseColumns {
	
	public static final String TABLE_NAME="play_record";     //表名字
	public static final String NAME="name";
	public static final String ATTR="attr";                //区别 "2": 电视剧  "3": 直播类型
	public static final String VID="vid";
	public static final String IMGURL="imgurl";
	public static final String TIME_POINT="play_time_point";  //已观看时间点
	public static final String EPISODES="episodes";
	public static final String TIME_COUNT="time_count";     //总播放时间
	public static final String CURRENT_TIME="cur_time";
}
