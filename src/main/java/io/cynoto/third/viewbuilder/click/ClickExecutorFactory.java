/*
 * Maps an action type to an executor instance created once, when the class loads. Every caller
 * gets the same shared object for a given type.
 */
package io.cynoto.third.viewbuilder.click;

public class ClickExecutorFactory {

	private ClickExecutorFactory(){}
	
    private static final ClickExecutor ACTIVITY_EXECUTOR = new ActivityExecutor();
    private static final ClickExecutor BROWSER_EXECUTOR = new BrowserExecutor();
    private static final ClickExecutor APP_EXECUTOR = new AppExecutor();
    private static final ClickExecutor WEBVIEW_EXECUTOR=new WebviewExecutor();
    private static final ClickExecutor DOWNLOAD_EXECUTOR = new DownLoadExecutor();
	
    /**
     * Returns null for a null type and for FRAGMENT, which has no case here, so callers must check
     * the result before using it.
     */
    public static ClickExecutor getClickExecutor(ActionType actionType) {
		ClickExecutor executor = null;
		if (actionType != null) {
			switch (actionType) {
			case ACTIVITY:
				executor = ACTIVITY_EXECUTOR;
				break;
			case APP:
				executor = APP_EXECUTOR;
				break;
			case BROWSER:
				executor = BROWSER_EXECUTOR;
				break;
			case WEBVIEW:
				executor = WEBVIEW_EXECUTOR;
				break;
			case DOWNLOAD:
				executor = DOWNLOAD_EXECUTOR;
				break;
			default:
				break;
			}
		}
		return executor;
	}
}
