/*
 * Loads the list of liked app ids. refresh asks the API for the ids and stores them in Global, and
 * getData reads them back from Global, so the loader keeps no state of its own.
 */
package io.cynoto.data.loader;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.global.Global;

import java.util.List;

public class ApkLikeDataLoader implements DataLoader<List<Integer>> {

    @Override
    public List<Integer> getData() {
        // Returns whatever Global holds at call time; it neither starts nor waits for a refresh.
        return Global.getLikeApkList();
    }

    @Override
    public void refresh() {
        // Returns before the result arrives. The callback replaces Global's list only on success,
        // so a failed request leaves the previous list in place.
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LIKE_APK_IDS, null, new UICallback<Integer>() {
            @Override
            public void call(CallResult<Integer> result) {
                if (result.isSuccess()) {
                    List<Integer> likeApkList = result.getObjList();
                    Global.setLikeApkList(likeApkList);
                }
            }
        });
    }

    @Override
    public void refresh(List<Integer> obj) {

    }

    @Override
    public void refresh(boolean isForce) {

    }

	@Override
	public void refresh(RefreshCallback<List<Integer>> callback) {

	}

	@Override
	public void refresh(boolean force, RefreshCallback<List<Integer>> callback) {

	}
}
