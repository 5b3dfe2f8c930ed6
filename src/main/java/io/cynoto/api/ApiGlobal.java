/*
 * Looks up the Api for an ApiType and runs it off the caller's thread. Each method gets the
 * instance from ApiType.toApiInstance. All but executeSilentApiImmediately wrap that instance, the
 * params and the callback in an ApiWorkItem or ApiWorkItemThird and queue it on the shared pool.
 * UI callbacks are later posted to the main thread, and silent callbacks run on the worker thread.
 */
package io.cynoto.api;

import java.util.Map;

public final class ApiGlobal {
	public static void executeApiForUI(ApiType apiType, Map<String, Object> params, UICallback uiCallback) {
		Api api = ApiType.toApiInstance(apiType.getValue());
		ApiThreadPoolWrapper.getThreadPoolExecutorInstance().execute(new ApiWorkItem<Object>(api, params, uiCallback));
	}

	public static void executeApiForUIThird(ApiType apiType, Map<String, Object> params, UICallback uiCallback) {
		Api api = ApiType.toApiInstance(apiType.getValue());
		ApiThreadPoolWrapper.getThreadPoolExecutorInstance().execute(new ApiWorkItemThird<Object>(api, params, uiCallback));
	}

	public static void executeSilentApi(ApiType apiType, Map<String, Object> params) {
		// The null is typed as SilentCallback, so the silent constructor is chosen and the work
		// item only makes the call and discards the result.
		executeSilentApi(apiType, params, null);
	}
	public static void executeSilentApiImmediately(ApiType apiType, Map<String, Object> params,final SilentCallback silentCallback){
		Api api = ApiType.toApiInstance(apiType.getValue());
		// Does not use the shared pool or a work item; the Api goes straight to SilentApi.call.
		SilentApi.call(api, params, silentCallback);
	}

	public static void executeSilentApi(ApiType apiType, Map<String, Object> params, SilentCallback silentCallback) {
		Api api = ApiType.toApiInstance(apiType.getValue());
		ApiThreadPoolWrapper.getThreadPoolExecutorInstance().execute(new ApiWorkItem<Object>(api, params, silentCallback));
	}

	public static void executeSilentApiThird(ApiType apiType, Map<String, Object> params, SilentCallback silentCallback) {
		Api api = ApiType.toApiInstance(apiType.getValue());
		ApiThreadPoolWrapper.getThreadPoolExecutorInstance().execute(new ApiWorkItemThird<Object>(api, params, silentCallback));
	}
}
