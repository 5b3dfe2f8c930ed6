/*
 * An Android screen for editing the user's nickname, sex, birthday and avatar, drawing initial
 * values from one of two user sources chosen by Global.isApiNormal(). onCreate builds the rows
 * through initView and then fills them with refreshView; handleProfile repeats that fill when new
 * profile data arrives. The save handler reads the rows back into nick, sex and birth and sends
 * them to the profile update API or to the platform nickname check and user update, chosen by the
 * configured API type. The shared tempDate field carries the birthday between initBirth,
 * refreshView, the picker and its listener. Avatar images arrive from the crop result in
 * handleResult or from the wx icon URL, and both paths end in uploadIcon; onResume checks a
 * pending wx user against the bind API.
 */
package io.cynoto.ui.activity.updateprofile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.UploadResult;
import io.cynoto.bean.UserProfile;
import io.cynoto.bean.WxUser;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.profileview.ProfileInfoView;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户个人详情
 */
public class UpdateProfileActivity extends TitleActivity {

	/**
	 * Request code for the crop intent; handleResult acts only on results carrying this code.
	 */
	public static final int SCALE_IMAGE_ACTIVITY_REQUEST_CODE = 2000;
	/**
	 * Side length in pixels of the square avatar: the crop output size, and the exact size an
	 * unconfirmed crop file must have to still be uploaded.
	 */
	public static final int ICON_WIDTH = 200;

	private AvatorView avatorView;
	private ProfileInfoView nickProfileInfoView;
	private ProfileInfoView sexInfoView;
	private ProfileInfoView birthInfoView;

	/**
	 * Filled from the rows only when save is pressed, then read by the asynchronous update
	 * callbacks.
	 */
	private String nick;
	private String sex;
	private String birth;

	/**
	 * Birthday used to seed the date picker; set by initBirth, refreshView, birthdayAction and the
	 * picker listener, so the last writer wins.
	 */
	private Date tempDate;
	
	/**
	 * Time of the last accepted save, starting at 0 so the first press always passes the 5000 ms
	 * throttle.
	 */
	private long clickTime;

	private final DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// The deprecated Date constructor takes years since 1900 and a 0-based month, so
			// picking year 1990, month index 4, day 15 gives Date(90, 4, 15), shown below as
			// 1990-05-15.
			tempDate = new Date(myyear-1900, monthOfYear, dayOfMonth);
			birthInfoView.getContentText().setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tempDate));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResText(R.string.activity_updateprofile_title_text));
		// initWx runs before initView.
		initWx();
		initView();
	}

	private void sexAction(){
		String[] sex = new String[]{getResText(R.string.activity_updateprofile_sex_male),
				getResText(R.string.activity_updateprofile_sex_female)};

		// The current row text selects the preselected item: the male label gives index 0, and any
		// other text, including the female label, gives 1.
		int index = sexInfoView.getContentText().getText().toString().trim().equals(getResText(R.string.activity_updateprofile_sex_male))?0:1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResText(R.string.activity_updateprofile_sex_choose_text))
		.setSingleChoiceItems(sex, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index maps back to the label text; only the row text changes, and it is
				// converted to a code when saving.
				switch (which) {
				case 0:
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_male));
					break;
				case 1:
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_female));
					break;
				default:
					break;
				}
				dialog.dismiss();
			}

		})
		.setNegativeButton(getResText(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create().show();
	}

	@Override
	protected void setWxIcon(String url) {
		showHeadImageByUrl(url, true);
	}

	/**
	 * Opens a date picker seeded from tempDate and capped at the current time; the chosen date
	 * comes back through datelistener.
	 */
	@SuppressLint("NewApi") private void birthdayAction(){
		// tempDate is only reloaded from the user source when it is still null, so a date already
		// picked in this session is kept.
		if(tempDate==null){
			if(Global.isApiNormal()){
				tempDate = Global.getUser().getBirthday();
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					if(!TextUtils.isEmpty(Global.getPlatformUser().getBirthday())){
						tempDate = sdf.parse(Global.getPlatformUser().getBirthday());
					}
				} catch (ParseException e) {
					tempDate = new Date();
				}
			}
		}
		
		// The source can still leave tempDate null, for example an empty platform birthday string,
		// so the picker falls back to today.
		if(tempDate==null) {
			tempDate = new Date();
		}
		// Converts back from the Date fields: getYear() counts from 1900, and getMonth() is
		// already 0-based, as the picker expects.
		DatePickerDialog dpd = new DatePickerDialog(this, datelistener, 
				tempDate.getYear()+1900, tempDate.getMonth(), tempDate.getDate());
		    DatePicker datePicker = dpd.getDatePicker();
			// setMaxDate stops any future date from being chosen.
			datePicker.setMaxDate(System.currentTimeMillis());
			dpd.show();
	}

	/**
	 * Fills the rows from whichever user source Global.isApiNormal() selects; initView calls it
	 * after building the rows, so its values replace the defaults set there.
	 */
	@Override
	public void refreshView(){
		if(Global.isApiNormal()){
			if(Global.getUser()!=null){
				UserProfile userProfile = Global.getUser();
				if(!TextUtils.isEmpty(userProfile.getNickname())){
					nickProfileInfoView.getEditText().setText(userProfile.getNickname());
					nickProfileInfoView.getEditText().setSelection(userProfile.getNickname().length());
				}

				// A sex code of 1 shows the male label, and every other value, including 0, shows
				// the female label.
				if(userProfile.getSex()==1){
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_male));
				}else{
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_female));
				}

				if(userProfile.getBirthday()!=null){
					tempDate = userProfile.getBirthday();
					birthInfoView.getContentText().setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(userProfile.getBirthday()));
				}

				if(userProfile.getLogo()!=null){
					showHeadImageByUrl(userProfile.getLogo(), false);
				}
			}
		}else{
			if(Global.getPlatformUser()!=null){
				AutoAuth.AutoAuthData userData = Global.getPlatformUser();
				if(!TextUtils.isEmpty(userData.getNickName())){
					nickProfileInfoView.getEditText().setText(userData.getNickName());
					nickProfileInfoView.getEditText().setSelection(userData.getNickName().length());
				}
				
				// The platform gender is a string: "0" shows female and anything else, null
				// included, shows male, the reverse default of the branch above.
				if("0".equals(userData.getGender())){
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_female));
				}else{
					sexInfoView.getContentText().setText(getResText(R.string.activity_updateprofile_sex_male));
				}

				// The raw birthday string is shown as is, while tempDate gets the parsed value, or
				// today if parsing fails.
				if(userData.getBirthday()!=null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							tempDate = sdf.parse(Global.getPlatformUser().getBirthday());
						} catch (ParseException e) {
							tempDate = new Date();
						}
					birthInfoView.getContentText().setText(userData.getBirthday());
				}

				if(userData.getAvatar()!=null){
					showHeadImageByUrl(userData.getAvatar(), false);
				}
			}
		}
	}

	/**
	 * 显示图片
	 * @param url
	 * @param upload 是否要将图片上传保存
	 */
	private void showHeadImageByUrl(final String url, final boolean upload){
		// Loads the URL into the head icon; when upload is true, as in setWxIcon, the loaded image
		// is also sent to the server.
		ImageUtils.displayImage(url, avatorView.getHeadIcon(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure a default icon drawable is shown instead, and nothing is uploaded.
				final ImageView imageView = (ImageView) view;
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.activity_account_maleicon);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (upload) {
					DiskCache diskCache = ImageLoader.getInstance().getDiscCache();
					// The image is read back from the loader's disk cache by its URI; when no
					// cache file is found, the upload is skipped.
					File file = diskCache.get(imageUri);
					if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
						//将缓存的头像文件复制一份后再上传
						try {
							// The cached file is copied first and the copy's path is uploaded; an
							// IOException from the copy is only logged.
							File wxIconFile = copyFile(file);
							uploadIcon(wxIconFile.getAbsolutePath());
						}catch (IOException e){
							L.e(getClass().getSimpleName() + " : upload wx icon e = " + e.toString());
						}
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	public void handleProfile(Object obj) {
		super.handleProfile(obj);
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wx user is read from global state on every resume and is cleared to null by the bind
		// check's callback once a result arrives.
		final WxUser wxUser = Global.getsWxUser();
		L.f("onResume wxUser = " + wxUser);
		if (wxUser != null) {
			checkWxBind(wxUser);
		}
	}

	@Override
	protected boolean isFromWxBind() {
		return isWxBind;
	}

	/**
	 * Returned by isFromWxBind; checkWxBind sets it from the bind API response.
	 */
	boolean isWxBind = false;

	/**
	 * 微信是否被绑定了手机号
	 * @param wxUser
	 */
	private void checkWxBind(final WxUser wxUser) {
		// Sends the wx open_id and union_id to the bind check API, then acts on its is_bind flag
		// on the UI thread.
		Map<String , Object> map = new HashMap<>();
		map.put("open_id",wxUser.getOpenId());
		map.put("union_id",wxUser.getUnionid());
		L.f("openid = " + wxUser.getOpenId());
		ApiGlobal.executeApiForUI(ApiType.TYPE_POST_IS_WX_BIND, map, new UICallback<String>() {
			@Override
			public void call(final CallResult<String> result) {
				UpdateProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed call skips everything but clearing the global wx user, so the
						// icon flag is left as it was.
						if (result.isSuccess()) {
							try {
								JSONObject json = new JSONObject(result.getObj());
								isWxBind = json.getBoolean("is_bind");
								// An is_bind of false sets isWxBind to true, applies the wx head
								// image only if isChooseWxIconClicked was set, and calls
								// setWxPhoneBind.
								if (!isWxBind) {
									isWxBind = true;
									if (isChooseWxIconClicked) {
										setWxIcon( wxUser.getHeadimgurl());
									}

									setWxPhoneBind(wxUser);
								} else {
									// An is_bind of true clears the stored wx profile keys and
									// shows a dialog that can only be closed by its button.
									isWxBind = false;
									SharedPreferencesUtils.removeKey("wx_nick_name");
									SharedPreferencesUtils.removeKey("wx_icon_url");
									SharedPreferencesUtils.removeKey("wx_open_id");
									SharedPreferencesUtils.removeKey("wx_union_id");
									SharedPreferencesUtils.removeKey("wx_sex");
									DialogADView.Builder dialogBuild = new DialogADView.Builder(UpdateProfileActivity.this);
									dialogBuild.setTitle("提示");
									dialogBuild.setMessage("该微信号已经绑定其他手机账号，当前无法绑定到本账号");
									dialogBuild.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									DialogADView dialog = dialogBuild.create();
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							} catch (JSONException e) {
								L.e(getClass().getSimpleName() + " : checkWxBind e = " + e.toString());
							} finally {
								// The icon request flag is reset after every successful response,
								// even if the JSON could not be parsed.
								isChooseWxIconClicked = false;
							}
						}
						// Clearing the global wx user stops the next onResume from checking the
						// same user again.
						Global.setsWxUser(null);
					}
				});
			}
		});
	}

	/**
	 * The rows are added to the body in the order the init calls run; refreshView must come last
	 * because it writes into the views those calls create.
	 */
	public void initView(){
		scrollView.setBackgroundColor(getResources().getColor(R.color.default_background));

		initHeadImage();
		initNickName();
		initSex();
		initBirth();
		initSave();
	
		refreshView();
	}

	/**
	 *选择头像
	 */
	private void initHeadImage(){
		avatorView = new AvatorView(this);
		addViewToBody(avatorView.initView());
		avatorView.getContainerView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePictureWay();
			}
		});
	}

	/**
	 * 初始化昵称
	 */
	private void initNickName(){
		nickProfileInfoView = new ProfileInfoView(this);
		addViewToBody(nickProfileInfoView.initView(getResText(R.string.activity_updateprofile_nick_title_text),
				getResText(R.string.activity_updateprofile_nick_text_hint), 
				1));
		LinearLayout.LayoutParams nickParam = (LinearLayout.LayoutParams) nickProfileInfoView.getContainerView().getLayoutParams();
		// Layout margins are in pixels, so these gaps do not scale with screen density.
		nickParam.topMargin = 20;
		nickProfileInfoView.getContainerView().setLayoutParams(nickParam);
	}

	/**
	 * 初始化性别，可点击事件
	 */
	private void initSex(){
		sexInfoView = new ProfileInfoView(this);
		addViewToBody(sexInfoView.initView(getResText(R.string.activity_updateprofile_sex_title_text), 
				getResText(R.string.activity_updateprofile_sex_male),
				0));
		LinearLayout.LayoutParams sexParam = (LinearLayout.LayoutParams) sexInfoView.getContainerView().getLayoutParams();
		sexParam.topMargin = 20;
		sexInfoView.getContainerView().setLayoutParams(sexParam);
		// The tag string set here travels with the view into BaseListener's click handling.
		sexInfoView.getContentText().setTag("修改个人资料_性别");
		sexInfoView.getContentText().setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				sexAction();
			}
		});
	}

	/**
	 * 初始化出生日期，可点击事件
	 */
	private void initBirth(){
		birthInfoView = new ProfileInfoView(this);
		// In normal mode, a null birthday falls back to the date parsed from the hint string, and
		// if that fails to parse, to today.
		if(Global.isApiNormal()){
			tempDate = Global.getUser().getBirthday();
			if(tempDate==null){
				try {
					tempDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(getResText(R.string.activity_updateprofile_birth_text_hint));
				} catch (ParseException e) {
					tempDate = new Date();
				}
			}
		}else{
			// In platform mode, the order of fallbacks is the stored birthday, then the hint
			// string, then today if parsing throws; with no platform user it is today.
			if(Global.getPlatformUser()!=null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if(tempDate==null){
					try {
						if(!TextUtils.isEmpty(Global.getPlatformUser().getBirthday())){
							tempDate = sdf.parse(Global.getPlatformUser().getBirthday());
						}
						if(tempDate==null){
							tempDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(getResText(R.string.activity_updateprofile_birth_text_hint));
						}
					} catch (ParseException e) {
						tempDate = new Date();
					}
				}
			}else{
				tempDate = new Date();
			}
		}
		// The row starts with tempDate formatted as yyyy-MM-dd, which is always non-null at this
		// point.
		addViewToBody(birthInfoView.initView(getResText(R.string.activity_updateprofile_birth_title_text), 
				new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tempDate), 
				0));
		LinearLayout.LayoutParams birthParam = (LinearLayout.LayoutParams) birthInfoView.getContainerView().getLayoutParams();
		birthParam.topMargin = 20;
		birthInfoView.getContainerView().setLayoutParams(birthParam);
		birthInfoView.getContentText().setTag("修改个人资料_生日");
		birthInfoView.getContentText().setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				birthdayAction();
			}

		});
	}

	/**
	 * 保存按钮，主要处理业务逻辑
	 */
	private void initSave(){
		SaveButton saveButton = new SaveButton(this);
		addViewToBody(saveButton.initView(getResText(R.string.activity_updateprofile_save_text)));
		LinearLayout.LayoutParams saveParam = (LinearLayout.LayoutParams) saveButton.getButton().getLayoutParams();
		saveParam.topMargin = 40;
		saveButton.getButton().setLayoutParams(saveParam);
		saveButton.getButton().setTag("修改个人资料_昵称");
		saveButton.getButton().setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				// The nickname is trimmed, so a nickname of only spaces counts as empty and shows
				// a toast instead of saving.
				nick = nickProfileInfoView.getContent().trim();
				if(TextUtils.isEmpty(nick)){
					Toast.makeText(UpdateProfileActivity.this, "昵称不能为空！", Toast.LENGTH_LONG).show();
				}else{
					sex = sexInfoView.getContent().trim();
					// The sex label is converted to the code the APIs take: male becomes "1" and
					// female "0"; any other text is sent unchanged.
					if(sex!=null && sex.equals(getResText(R.string.activity_updateprofile_sex_male))){
						sex = "1";
					}else if(sex!=null && sex.equals(getResText(R.string.activity_updateprofile_sex_female))){
						sex = "0";
					}
					birth = birthInfoView.getContent().trim();
					UMengUtils.onGrandsonClick("保存");
					// Presses within 5000 ms of the last accepted save are ignored with no
					// message; clickTime is updated only when a save really starts.
					if(System.currentTimeMillis() - clickTime > 5000){
						if(!TextUtils.isEmpty(nick) && !TextUtils.isEmpty(sex)){
							clickTime = System.currentTimeMillis();
							waitDialogShow("正在保存...", false);
							// API type 0 sends nick, sex and birthday in one call; any other type
							// checks the nickname on the platform first and updates only if that
							// check passes.
							if(Global.getAppConfig().getApiType() == 0){
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("nick", nick);
								params.put("sex", sex);
								params.put("birthday", birth);
								ApiGlobal.executeApiForUI(ApiType.TYPE_POST_PROFILE_UPDATE, params, new UICallback<Void>() {
									@Override
									public void call(CallResult<Void> result) {
										waitDialogClose();
										if (result.isSuccess()) {
											// On success the cached user is refreshed, RESULT_OK
											// is set for the caller and the screen closes.
											DataLoaderMgr.refreshUser(true);
											sendDefineMsg(getResText(R.string.activity_updateprofile_update_success));
											setResult(RESULT_OK);
											finish();
										} else {
											sendDefineMsg(result.getErrorMsg());
										}
									}
								});
							}else{
								// The nickname check uses the stored "uuid" value; a return code
								// of "0" allows the update, and any other code shows the
								// nickname-taken toast.
								PlatformApiMethodUtils.getInstance().checkNickName(nick, SharedPreferencesUtils.getValue("uuid", null), new UICallback<AutoAuth>() {
									
									@Override
									public void call(CallResult<AutoAuth> result) {
										if(result.isSuccess() && result.getObj()!=null){
											if("0".equals(result.getObj().getReturnCode())){
												PlatformApiMethodUtils.getInstance().updateUserInfo(getSavedUserId(), getUserToken(), nick, null, sex, birth, null, new UICallback<AutoAuth>() {
													
													@Override
													public void call(CallResult<AutoAuth> result) {
														waitDialogClose();
														// Success needs a non-null body with return code
														// "0"; otherwise the body's message is shown, or the
														// call's error message when there is no body.
														if(result.getObj()!=null && "0".equals(result.getObj().getReturnCode())){
															DataLoaderMgr.refreshUser(true);
															sendDefineMsg(getResText(R.string.activity_updateprofile_update_success));
															setResult(RESULT_OK);
															finish();
														} else{
															sendDefineMsg(result.getObj()!=null ? result.getObj().getReturnMessage() : result.getErrorMsg());
														}
													}
												});
											}else{
												waitDialogClose();
												showToast(R.string.nick_has_been_used);
											}
										}else{
											waitDialogClose();
											sendDefineMsg(result.getErrorMsg());
										}
									}
								});
							}
						}
					}

				}
			}
		});
	}

	@Override
	public void loadCameraPic(Uri dest){
		// Builds the system crop intent: a 1:1 aspect ratio scaled to ICON_WIDTH by ICON_WIDTH,
		// written to dest as JPEG, with return-data also asking for the bitmap in the "data"
		// extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*")
		.putExtra("crop", "true")
		.putExtra("aspectX", 1)
		.putExtra("aspectY", 1)
		.putExtra("outputX", ICON_WIDTH)
		.putExtra("outputY", ICON_WIDTH)
		.putExtra("scale", true)
		.putExtra("scaleUpIfNeeded", true)
		.putExtra("output", dest)
		.putExtra("return-data", true)
		.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		
		// setDataAndType sets the data URI to dest, replacing the type-only setting made above, so
		// the crop works on the image at dest.
		intent.setDataAndType(dest, "image/*");
		
		startActivityForResult(intent, SCALE_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	public void handleResult(int requestCode, int resultCode, Intent data, String path) {
		super.handleResult(requestCode, resultCode, data, path);
		L.s("handleResult.patch:"+path);
		if(requestCode == SCALE_IMAGE_ACTIVITY_REQUEST_CODE){
			
			// isDocode means the file at path is ready to upload. With no bitmap in a confirmed
			// result, the cropper is taken to have written straight to path.
			boolean isDocode = false;
			// When the crop returns a bitmap, it is written over the file at path, so the upload
			// sends exactly the returned image.
			if(data!=null && data.getParcelableExtra("data")!=null){
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				File file = new File(path);
				if(bitmap!=null){
					if(file.exists()){
						file.delete();
					}
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						try {
							// The format follows the path: any path containing ".png" is written
							// as PNG, and all others as JPEG, both at quality 100.
							if(path.contains(".png")){
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							}else{
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}
							out.flush();
						} finally {
							out.close();
						}
						// Reached only when compressing and closing the stream did not throw.
						isDocode = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				isDocode = resultCode == RESULT_OK;
			}
			// isDocode is false here when the crop was not confirmed, or when it returned a bitmap
			// but writing it to path threw. If the crop was not confirmed, the file at path is still
			// uploaded when it measures exactly ICON_WIDTH by ICON_WIDTH.
			if(!isDocode && (resultCode== RESULT_OK || path!=null)){
				//判断是否上传
				if(resultCode != RESULT_OK){
					// A file that measures exactly 200 by 200 is taken as a finished crop even
					// without RESULT_OK; any other size skips the upload.
					Rect rect = ImageUtils.getImageDimensions(path);
					if(rect.width() == ICON_WIDTH && rect.height() == ICON_WIDTH){
						isDocode = true;
					}else{
						isDocode = false;
					}
					
				}
			}
			
			if(isDocode){
				uploadIcon(path);
			}
		}  
	}

	/**
	 * Uploads the image file at path as the new avatar; an empty or null path returns before any
	 * request is made.
	 */
	public void uploadIcon(String path){
		L.s("uploadIcon.patch:"+path);
		if(TextUtils.isEmpty(path)){
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("file", new File(path));
		// The wait dialog is closed here only on failure; on success it is left open for
		// updatePlatformIconUrl.
		waitDialogShow(getResText(R.string.app_uploading_pic), true);

		ApiGlobal.executeApiForUI(ApiType.TYPE_UPLOAD_AVATAR, params, new UICallback<UploadResult>() {
			@Override
			public void call(CallResult<UploadResult> result) {
				L.s("result = " + result);
				if (result.isSuccess()) {
					// The URL returned by the upload is passed on to update the platform avatar
					// URL.
					updatePlatformIconUrl(result.getObj().getUrl());
				} else {
					waitDialogClose();
					sendDefineMsg(result.getErrorMsg());
				}
			}
		});
	}
}
