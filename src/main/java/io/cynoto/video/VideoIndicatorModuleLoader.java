/*
 * Calls the same category list API and writes to the same video_recommendation_module file
 * strategy as RecommendationModuleLoader, so the two share one cache. On success, the Data part is
 * saved through the inherited strategy, then passed to the callback if one was given.
 */
package io.cynoto.video;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

public class VideoIndicatorModuleLoader extends AbstractDataLoader<VideoBesTVCategory.Data> {
    public VideoIndicatorModuleLoader() {
        super(new FileStrategy<VideoBesTVCategory.Data>("video_recommendation_module", VideoBesTVCategory.Data.class));
    }

    @Override
    public void refresh(final RefreshCallback<VideoBesTVCategory.Data> callback) {
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VIDEO_BESTV_CATEGORY_LIST, null, new UICallback<VideoBesTVCategory>() {
            @Override
            public void call(CallResult<VideoBesTVCategory> result) {
                // On failure the callback gets onError.
                if (result.isSuccess()) {
                    VideoBesTVCategory obj = result.getObj();
                    // Only obj.data is kept; the response's success string is not stored.
                    VideoBesTVCategory.Data data = obj.data;
                    strategy.save(data);
                    if (callback != null) {
                        callback.call(data);
                    }
                } else if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

}
