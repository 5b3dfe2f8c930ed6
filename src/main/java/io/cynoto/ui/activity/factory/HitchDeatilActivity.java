/*
 * Shows one repair request's details and its progress log. onCreate binds the views, then calls
 * initData, which reads the repair_id extra sent by FactoryRepairActivity, shows a wait dialog and
 * requests the detail API. The callback closes the dialog and fills the text fields and the photo
 * or a placeholder. It then passes the log list to initRepairProgress, which rebuilds the progress
 * timeline with one row per entry.
 */
package io.cynoto.ui.activity.factory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.factory.RepairBase;
import io.cynoto.bean.factory.RepairDetail;
import io.cynoto.bean.factory.RepairLogBase;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: HitchDeatilActivity
 * @Description: 故障详情页面
 */
public class HitchDeatilActivity extends CommonActivity implements
		View.OnClickListener {

	private TextView tv_factory_hitch_number;// 维修单号
	private TextView tv_factory_hitch_time;//时间
	private TextView tv_factory_hitch_type;//维修类型
	/**
	 * Repair description text.
	 */
	private TextView tv_factory_hitch_details;
	private TextView tv_factory_hitch_floor_no;//楼栋
	private TextView tv_factory_hitch_room_no;//房间
	private ImageView img_factory_hitch_imageview;//故障图片
	/**
	 * Shows the repair type over the placeholder when there is no photo, and is cleared when a
	 * photo is shown.
	 */
	private TextView tv_factory_hitch_info;
	/**
	 * Container for the progress timeline rows built by initRepairProgress.
	 */
	private LinearLayout layout_repair_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_hitch_details);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		layout_repair_progress = (LinearLayout) findViewById(R.id.layout_repair_progress);
		tv_factory_hitch_number = (TextView) findViewById(R.id.tv_factory_hitch_number);
		tv_factory_hitch_time = (TextView) findViewById(R.id.tv_factory_hitch_time);
		tv_factory_hitch_type = (TextView) findViewById(R.id.tv_factory_hitch_type);
		tv_factory_hitch_details = (TextView) findViewById(R.id.tv_factory_hitch_details);
		tv_factory_hitch_floor_no = (TextView) findViewById(R.id.tv_factory_hitch_floor_no);
		tv_factory_hitch_info = (TextView) findViewById(R.id.tv_factory_hitch_info);
		tv_factory_hitch_room_no = (TextView) findViewById(R.id.tv_factory_hitch_room_no);
		img_factory_hitch_imageview = (ImageView) findViewById(R.id.img_factory_hitch_imageview);
		initData();
	}

	/**
	 * Removes old rows first so a second call does not stack two timelines; an empty list leaves
	 * the container empty.
	 */
	private void initRepairProgress(List<RepairLogBase> list) {
		layout_repair_progress.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RepairLogBase base = list.get(i);
			View view = View.inflate(HitchDeatilActivity.this,
					R.layout.layout_repair_progress_step, null);
			ImageView iv_progress_status = (ImageView) view
					.findViewById(R.id.iv_progress_status);
			TextView tv_repair_progress_step = (TextView) view
					.findViewById(R.id.tv_repair_progress_step);
			// Without an assigned repairer the row reads date, newline, [status], then the
			// description. With one, it adds "指派:" and the name, the phone only if present, then
			// ";" or ";" plus newline and description. For date D, status S, repairer U, no phone
			// and no description: "D\n[S]指派:U;".
			if(TextUtils.isEmpty(base.getRepairUsername())){
				tv_repair_progress_step.setText(base.getDate()+"\n["+base.getStatusCn()+"]"+base.getDescription());
			}else{
				tv_repair_progress_step.setText(base.getDate()+"\n"+"["+base.getStatusCn()+"]"+"指派:"+base.getRepairUsername()+(TextUtils.isEmpty(base.getRepairPhone())?"":(",联系电话:"+base.getRepairPhone()))
						+(TextUtils.isEmpty(base.getDescription())?";":(";\n"+base.getDescription())));
			}
			// The first entry is the top of the timeline: its upper connector line is hidden and
			// it gets the selected status icon, while other rows keep the layout's defaults.
			if (i == 0) {
				view.findViewById(R.id.tv_line_top).setVisibility(View.INVISIBLE);
				iv_progress_status.setImageResource(R.drawable.repair_progress_selected);
				
			}
			layout_repair_progress.addView(view);
		}
	}
	private void initData() {
		Intent intent = getIntent();
		// Defaults to 0 if the extra is missing; the value is sent as the repair_id request
		// parameter.
		int repair_id = intent.getIntExtra("repair_id", 0);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("repair_id", repair_id);
		waitDialogShow();
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_REPAIR_DETAIL,
				params, new UICallback<JSONObject>() {
					@Override
					public void call(CallResult<JSONObject> callResult) {
						// Closed before any branch, so the null, failed and successful paths all
						// dismiss the dialog.
						waitDialogClose();
						if (callResult == null) {
							sendDefineMsg(getResources().getString(
									R.string.appinfo_ui_error));
						} else {
							if (callResult.isSuccess()) {
								RepairDetail fromJson = Builder.DEFAULT
										.getDefaultInstance().fromJson(
												callResult.getObj().toString(),
												new TypeToken<RepairDetail>() {
												}.getType());
								RepairBase repairDetail = fromJson
										.getRepairDetail();
								tv_factory_hitch_number.setText(repairDetail
										.getRepairNo());
								tv_factory_hitch_time.setText(repairDetail
										.getDate());
								tv_factory_hitch_type.setText(repairDetail
										.getTypeCn());
								tv_factory_hitch_details.setText(repairDetail
										.getDescription());
								// The floor field takes getFloor_no and the room field takes
								// getAddress.
								tv_factory_hitch_floor_no.setText(repairDetail
										.getFloor_no());
								tv_factory_hitch_room_no.setText(repairDetail
										.getAddress());

								// Same photo handling as the repair list: load the photo and
								// stretch it to fill, or show a solid color with the type name.
								if (!TextUtils
										.isEmpty(repairDetail.getPhoto())) {
									ImageUtils.displayImage(
											repairDetail.getPhoto(),
											img_factory_hitch_imageview,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													super.onLoadingComplete(
															imageUri, view,
															loadedImage);
													if (!TextUtils
															.isEmpty(imageUri)) {
														((ImageView) view)
																.setScaleType(ImageView.ScaleType.FIT_XY);
													}
												}
											});
									tv_factory_hitch_info.setText("");
								} else {
									tv_factory_hitch_info.setText(repairDetail.getTypeCn());
									img_factory_hitch_imageview.setImageResource(R.color.nine);
								}
								List<RepairLogBase> list = fromJson
										.getRepairLog();
								initRepairProgress(list);
							} else {
								// A failed call shows the server's error message, and the fields
								// keep their layout defaults.
								sendDefineMsg(callResult.getErrorMsg());
							}
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		}
	}
}
