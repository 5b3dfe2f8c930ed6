/*
 * Process-wide click statistics hook. setCurrentStatus tracks the current and previous screen
 * names, and clickStart records each non-empty action with both names and the time through
 * ClientStatisticalManager. The other three hooks do nothing.
 */
package io.cynoto.widget.base;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import io.cynoto.bean.statistical.ClickStatis;
import io.cynoto.manager.ClientStatisticalManager;

public class ExternalTransUtils implements OperationInterface{
    
    private static ExternalTransUtils externalTransUtils = new ExternalTransUtils();
    private String originClassname = "";
    private String currentClassname = "";
    
    public static ExternalTransUtils getInstance() { 
        return externalTransUtils;
    };
    
    public void setCurrentStatus(String currentStatus) {
        // Shifts the names: after setCurrentStatus("A") and then setCurrentStatus("B"), origin is
        // "A" and current is "B". Both names start as empty strings.
        this.originClassname = this.currentClassname;
        this.currentClassname = currentStatus;
    }

    @Override
    public void clickStart(String action) {
        // Null or empty actions are ignored and produce no record.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        
        ClickStatis cs = new ClickStatis();
        cs.setFrom(originClassname);
        cs.setActivity(currentClassname);
        cs.setCurrentTime(System.currentTimeMillis());
        cs.setActionId(action);
        
        ClientStatisticalManager.instance.addClickStatis(cs);
    }

    @Override
    public void clickEnd(View view) {
    }

    @Override
    public void touchStart(View v, MotionEvent m) {
    }

    @Override
    public void touchEnd(View v, MotionEvent m) {
    }
    
    public String getOriginClassname() {
        return originClassname;
    }
    
    public String getCurrentClassname() {
        return currentClassname;
    }

}
