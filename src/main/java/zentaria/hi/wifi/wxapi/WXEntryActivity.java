package zentaria.hi.wifi.wxapi;

import android.os.Bundle;

import io.cynoto.ui.activity.WxActivity;

/**
 * Calls initFoxAppId before the inherited onCreate, then behaves exactly as WxActivity.
 */
public class WXEntryActivity extends WxActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		initFoxAppId();
		super.onCreate(savedInstanceState);
	}
}
