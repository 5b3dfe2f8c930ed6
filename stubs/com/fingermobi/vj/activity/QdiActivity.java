// Stand-in for the fingermobi VJ offer-wall SDK (com.fingermobi.vj), which no public registry serves:
// its offer-wall screen. Here it only shows that the offer wall is not available.
package com.fingermobi.vj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class QdiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("VJ offer wall (not available)");
        setContentView(text);
    }
}
