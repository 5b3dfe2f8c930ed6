/*
 * Drives the skip countdown of a SkipAdDialog: each tick writes the remaining whole seconds into
 * the dialog's skipSeconds and its label, and the finish callback reports completion and closes
 * the dialog if it is still showing.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

class AdCountDownTimer extends TickTimer {
    final SkipAdDialog owner;

    public AdCountDownTimer(SkipAdDialog owner, long totalTime, long tickTime) {
        super(totalTime, tickTime);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        MLogUtil.addLog((new StringBuilder()).append("AdCountDownTimer onFinish").toString());
        // Only acts while the dialog is showing; skipSeconds is zeroed before dismiss so that
        // SkipAdDialog.onDetachedFromWindow does not report a click.
        if (owner.isShowing()) {
	        if(owner.trackListener != null){
	        	owner.trackListener .trackFsFinished();
	        }
            owner.skipSeconds = 0;
            owner.dismiss();
        }
    }

    @Override
    public void onTick(long millisUntilFinished, int time) {
    	// Integer division truncates, e.g. 3999 ms gives 3 seconds.
    	owner.skipSeconds = (int)(millisUntilFinished / 1000L);
        if (owner.skipText != null) {
        	owner.skipText.setText(" 跳过广告 ");
        	owner.skipText.append((new StringBuilder()).append(owner.skipSeconds) .append(" ").toString());
        }
        MLogUtil.addLog((new StringBuilder()).append("倒计时").append(" onTick = ").append(owner.skipSeconds).toString());
    }
}
