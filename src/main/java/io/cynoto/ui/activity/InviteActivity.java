/*
 * Lets the user send an invitation link to WeChat through the SDK object api, which initWx is
 * called to prepare. Each of the two share buttons calls shareToWxByType with its own scene value.
 * That method checks that WeChat is installed, then builds a webpage message with a title, a
 * description and a 150-pixel thumbnail made from the launcher icon, and sends the request.
 */
package io.cynoto.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommonActivity;

import java.io.ByteArrayOutputStream;

public class InviteActivity extends CommonActivity implements View.OnClickListener {
	
    /**
     * The width and height, in pixels, of the square thumbnail attached to the shared message.
     */
    public static final int THUMB_SIZE = 150;
    
    LinearLayout mWxLayout;
    LinearLayout mWxFriendLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_invite);
		initTitle("邀请好友");
		// initWx runs before any click can reach shareToWxByType, which relies on api.
		initWx();
		mWxLayout = (LinearLayout) findViewById(R.id.share_wx);
		mWxFriendLayout = (LinearLayout) findViewById(R.id.share_wx_friend);
		mWxLayout.setOnClickListener(this);
		mWxFriendLayout.setOnClickListener(this);
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wx:
			// The integer is passed unchanged as the request's scene.
			shareToWxByType(0);
			break;
		case R.id.share_wx_friend:
			shareToWxByType(1);
			break;
		default:
			break;
		}
	}
	
	private void shareToWxByType(final int type) {
        // If WeChat is missing, only a notice is shown and no request is built.
        if (!api.isWXAppInstalled()) {
        	showWxNotInstalled();
        } else {
           Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
           WXImageObject imgObj = new WXImageObject(bmp);
           // The thumbnail is scaled before bmp.recycle, because a recycled bitmap's pixels can no
           // longer be read.
           Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
           bmp.recycle();
           WXWebpageObject webPageObj = new WXWebpageObject();
           webPageObj.webpageUrl = "http://www.app.example";
           WXMediaMessage msg = new WXMediaMessage(webPageObj);
           msg.description = "图片的描述";
           msg.setThumbImage(thumbBmp);
           msg.title = "分享的标题";
           //构造一个Req
           SendMessageToWX.Req req = new SendMessageToWX.Req();
           req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
           req.message = msg;
           req.scene = type;
            
           //调用api接口发送数据到微信
           api.sendReq(req);
        }
    }
	
	private byte[] bitmap2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
     }
}
