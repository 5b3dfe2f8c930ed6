/*
 * Collects a repair request form. On start it fills in the contact phone from stored preferences
 * and fetches the list of fault types from the server. Each fault type becomes a radio button
 * whose view id is that type's id. An optional photo is uploaded on its own through loadCameraPic,
 * which keeps the path the server returns in picturePath for later. Submitting checks each
 * required field in order, then posts all values along with picturePath, and closes the screen on
 * success. A text watcher limits the description box to 100 characters.
 */
package io.cynoto.ui.activity.factory;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UploadResult;
import io.cynoto.bean.factory.Terms;
import io.cynoto.bean.factory.TermsBase;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommentActivity;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WriteRepairListActivity extends CommentActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
    /**
     * 请求相册
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 101;
    public static final int SCALE_IMAGE_ACTIVITY_REQUEST_CODE = 2000;// 选择编辑好后图片的返回值
    private EditText buildingNum, roommingNum, repairerName, contactTel, advice;// 楼栋号,房间号,报修人,联系方式
    private ImageView addPicture;// 设置上传图片
    private RelativeLayout rl_picture;//设置图片封面
    private TextView pictureTip;//设置文案录入失败提示
    private Button factorySubmit;
    private RadioGroup radioGroup;
    /**
     * Set once any fault type is checked; uploadRepair refuses to submit while it is still false.
     */
    private boolean radioCheck;
    /**
     * Server-side path of the uploaded picture, sent as smeta; null until an upload succeeds, and
     * null again after the delete action.
     */
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_write_repair_list);
        radioGroup = (RadioGroup) findViewById(R.id.repair_radio_group);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.tv_replace).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        buildingNum = (EditText) findViewById(R.id.et_factory_building_num);
        roommingNum = (EditText) findViewById(R.id.et_factory_roomming_num);
        repairerName = (EditText) findViewById(R.id.et_factory_repairer_name);
        contactTel = (EditText) findViewById(R.id.et_factory_contact_tel);
        advice = (EditText) findViewById(R.id.et_advice);
        addPicture = (ImageView) findViewById(R.id.add_picture);
        pictureTip=(TextView) findViewById(R.id.tv_picture_tip);
        rl_picture=(RelativeLayout)findViewById(R.id.rl_picture);
        addPicture.setOnClickListener(this);
        factorySubmit = (Button) findViewById(R.id.factory_submit);
        factorySubmit.setOnClickListener(this);
		// Caps the description at 100 characters by cutting the overflow just before the cursor
		// rather than from the end of the text.
		advice.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = advice.getSelectionStart();
				selectionEnd = advice.getSelectionEnd();
				if (s.length() > 100) {
					Toast.makeText(WriteRepairListActivity.this, "最多只能输入100个字符哦!", Toast.LENGTH_SHORT).show();
					// Example: text grows to 103 characters with the cursor at 50, so excess is 3
					// and start is 47, and characters 47 to 49, the ones just typed, are removed.
					// If the cursor is closer to the start than the excess, start clamps to 0 and
					// text after the cursor is cut as well.
					int excess = s.length() - 100;
					int start = Math.max(0, selectionStart - excess);
					s.delete(start, start + excess);
					int tempSelection = selectionStart;
					// Setting the text again fires this watcher once more, but the length is then
					// exactly 100, so this branch does not run a second time; the cursor is then
					// put at the end.
					advice.setText(s);
					advice.setSelection(100);
				}
			}
		});
		
        initData();

    }

    private void initData() {
        // Fills in the contact field with the phone stored for the user, who can still edit it
        // before submitting.
        String phone = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue());
        contactTel.setText(phone);
        //设置故障类型,添加radio按钮
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_FACTORY_TERMS, null, new UICallback<JSONObject>() {

            @Override
            public void call(CallResult<JSONObject> result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        Terms terms = (Terms) Builder.DEFAULT.getDefaultInstance().fromJson(result.getObj().toString(), new TypeToken<Terms>() {
                        }.getType());
                        List<TermsBase> list = terms.getTerms();
                        // Clearing first keeps a repeated response from adding a second set of
                        // buttons.
                        radioGroup.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            TermsBase base = list.get(i);
                            RadioButton radioButtion = (RadioButton) getLayoutInflater().inflate(
                                    R.layout.radion_btn, null);
                            // Each button is 74 by 34 dp, converted to pixels, while the margins
                            // of 5 are passed as raw pixels.
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(
                                    WriteRepairListActivity.this, 74), DensityUtils.dip2px(WriteRepairListActivity.this, 34));
                            layoutParams.setMargins(5, 0, 5, 0);
                            radioButtion.setLayoutParams(layoutParams);
                            // Using the term id as the view id lets uploadRepair send
                            // getCheckedRadioButtonId straight through as the fault type.
                            radioButtion.setId(base.getId());
                            radioButtion.setText(base.getName());
                            radioGroup.addView(radioButtion);
                        }

                        // A check change only sets the flag; the chosen id itself is read when the
                        // form is submitted.
                        radioGroup
                                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        radioCheck = true;
                                    }
                                });
                    } else {
                        sendDefineMsg(result.getErrorMsg());
                    }
                }
            }
        });
    }

    private void uploadRepair() {
        // Ignores a second tap within 2000 ms so that one request is not posted twice.
        if (Utils.isFastDoubleClick(2000)) {
            return;
        }
        // Fields are checked top to bottom and only the first missing one is reported. Values are
        // trimmed for the check but sent untrimmed.
        if (TextUtils.isEmpty(buildingNum.getText().toString().trim())) {
            sendDefineMsg("楼栋号请填写完整");
            return;
        }
        if (TextUtils.isEmpty(roommingNum.getText().toString().trim())) {
            sendDefineMsg("房间号请填写完整");
            return;
        }
        if (TextUtils.isEmpty(repairerName.getText().toString().trim())) {
            sendDefineMsg("报修人请填写完整");
            return;
        }
        if (TextUtils.isEmpty(contactTel.getText().toString().trim())) {
            sendDefineMsg("联系方式请填写完整");
            return;
        }
        if (!radioCheck) {
            sendDefineMsg("请选择故障类型");
            return;
        }
        if (TextUtils.isEmpty(advice.getText().toString().trim())) {
            sendDefineMsg("故障描述请填写完整");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("floor_no", buildingNum.getText().toString());
        map.put("room", roommingNum.getText().toString());
        map.put("user_name", repairerName.getText().toString());
        map.put("phone", contactTel.getText().toString());
        map.put("type", radioGroup.getCheckedRadioButtonId());
        map.put("description", advice.getText().toString());
        // May be null when no picture was uploaded or when it was deleted.
        map.put("smeta", picturePath);
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_REPAIR, map, new UICallback<String>() {

            @Override
            public void call(CallResult<String> result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        sendDefineMsg("报修成功");
                        // Closes the form only after the server confirms; on failure the entered
                        // data stays so the user can try again.
                        finish();
                    } else {
                        sendDefineMsg(result.getErrorMsg());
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
            case R.id.add_picture://添加图片
                showChoosePictureWay();
                break;
            case R.id.tv_replace://替换图片
            	// Replacing uses the same chooser as adding; the new upload overwrites
            	// picturePath.
            	showChoosePictureWay();
            	break;
            case R.id.tv_delete://删除图片
            	// Clearing the path means the next submit sends no picture. The view goes back to
            	// the add placeholder and the tip is shown again.
            	picturePath = null;
            	addPicture.setImageResource(R.drawable.icon_add_white);
            	pictureTip.setVisibility(View.VISIBLE);
            	rl_picture.setVisibility(View.GONE);
            	break;

            case R.id.factory_submit:// 提交
                uploadRepair();
                break;

            default:
                break;
        }
    }


    @Override
    public void loadCameraPic(Uri uri) {
        // The wait dialog is closed after either branch of the callback, success or failure.
        waitDialogShow(getResText(R.string.app_uploading_pic), true);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("file", new File(uri.getPath()));
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_FACTORY_UPLOAD_IMG, map, new UICallback<UploadResult>() {
            @Override
            public void call(CallResult<UploadResult> result) {
                if (result.isSuccess()) {
                    picturePath = result.getObj().getUri();
                    ImageUtils.displayImage(result.getObj().getUrl(), addPicture, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Stretches the loaded picture to fill the slot only when a load
                            // completed with a non-empty url.
                            if (!TextUtils.isEmpty(imageUri)) {
                                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    });
                    // Hides the failure tip and shows the picture cover area in its place.
                    pictureTip.setVisibility(View.GONE);
                    rl_picture.setVisibility(View.VISIBLE);
                } else {
                    sendDefineMsg(result.getErrorMsg());
                }
                waitDialogClose();
            }
        });
    }
}
