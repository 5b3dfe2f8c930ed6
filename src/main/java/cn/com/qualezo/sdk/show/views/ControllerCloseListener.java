/*
 * Click listener that asks the handler's mraidInterface to close the ad each time the view it is
 * set on is clicked.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

/**
 * 关闭监听接口
 * 
 */
class ControllerCloseListener implements View.OnClickListener {
    final MraidCommandHandler controller;

    ControllerCloseListener(MraidCommandHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.mraidInterface.close();
    }
}
