/*
 * Loads recommendation page data and caches it in a file strategy named
 * video_recommendation_module. refresh calls the category list API with no parameters. On success,
 * only the response's Data part is saved through the inherited strategy and then passed to the
 * callback. On failure, the callback gets onError. A null callback is allowed and simply skipped.
 */
package io.cynoto.video;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.AbstractDataLoader;
import io.cynoto.data.loader.strategy.FileStrategy;

public class RecommendationModuleLoader extends AbstractDataLoader<VideoBesTVCategory.Data> {
    public RecommendationModuleLoader() {
        super(new FileStrategy<VideoBesTVCategory.Data>("video_recommendation_module", VideoBesTVCategory.Data.class));
    }

    @Override
    public void refresh(final RefreshCallback<VideoBesTVCategory.Data> callback) {
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VIDEO_BESTV_CATEGORY_LIST, null, new UICallback<VideoBesTVCategory>() {
            @Override
            public void call(CallResult<VideoBesTVCategory> result) {
                if (result.isSuccess()) {
                    VideoBesTVCategory obj = result.getObj();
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
