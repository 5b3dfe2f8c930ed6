/*
 * Runnable that calls close on the handler's mraidInterface each time it runs, whether it is run
 * directly or posted to a Handler.
 */
package cn.com.qualezo.sdk.show.views;

class ControllerCloseTask implements Runnable {
    final MraidCommandHandler controller;

    ControllerCloseTask(MraidCommandHandler controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.mraidInterface.close();
    }
}
