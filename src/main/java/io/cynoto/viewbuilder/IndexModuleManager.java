/*
 * Singleton that builds the home screen from a module list supplied by the server. loadData asks
 * the module list loader for fresh JSON, tells the fragment of success or failure on the UI
 * thread, and hands the JSON to renderWithJson. That method parses the list and sets aside the
 * title bar entries. Then, on the UI thread, it replaces the container's children with one
 * BaseModule per known module type and pairs each module with the title bar whose id matches its
 * own. The built modules are kept in mBaseModules so refreshSubItems can ask each one to retry a
 * failed data load.
 */
package io.cynoto.viewbuilder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ItemAction;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.fragment.IndexFragment;
import io.cynoto.utils.L;
import io.cynoto.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexModuleManager {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static IndexModuleManager instance = new IndexModuleManager();

    private IndexModuleManager() {
    }

    public static IndexModuleManager getInstance() {
        return instance;
    }

    /**
     * Only the network is asked here. The fragment callbacks are skipped when fragment is null,
     * but activity is still needed to post to the UI thread and to build the views.
     */
    public void loadData(final IndexFragment fragment, final BaseActivity activity, final LinearLayout mContainer) {
        DataLoaderMgr.getIndexModuleLoader().refresh(new RefreshCallback<String>() {
            @Override
            public void onError() {
                if (fragment != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.onError();
                        }
                    });
                }
            }

            @Override
            public void call(String json) {
                if (fragment != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.onSuccess();
                        }
                    });
                }
                // Rendering follows the posted success notice and happens only for non-empty JSON.
                if (!TextUtils.isEmpty(json)) {
                    renderWithJson(json, activity, mContainer);
                }
            }
        });
    }

    /**
     * @描述 用于子模块的刷新操作
     */
    public void refreshSubItems() {

        // Empty before the first render. After that, each module reloads only if its own last load
        // failed.
        if (ListUtils.isEmpty(mBaseModules)) {
            return;
        }
        for (BaseModule baseModule : mBaseModules) {
            baseModule.refresh();
        }
    }

    /**
     * Cleared and refilled on the UI thread by renderWithJson, so it holds the modules of the
     * latest render.
     */
    private final List<BaseModule> mBaseModules = new ArrayList<BaseModule>();

    /**
     * Parsing runs on the calling thread. A parsing exception, including a missing "subitems" key,
     * is logged and ends the render with the container untouched.
     */
    public void renderWithJson(final String json, final BaseActivity activity, final LinearLayout mContainer) {
        try {
            L.s("IndexModuleManager.renderWithJson.json:" + json);
            JSONArray array = new JSONObject(json).getJSONArray("subitems");
            Gson gson = Builder.DEFAULT.getDefaultInstance();
            final List<ModuleData> modules = gson.fromJson(array.toString(), new TypeToken<List<ModuleData>>() {
            }.getType());
            // An empty list or a null container leaves the current views as they are.
            if (ListUtils.isEmpty(modules) || mContainer == null)
                return;
            // Collected off the UI thread before posting. A module with a null type is not
            // collected.
            titleBars = new ArrayList<ModuleData>();
            for (int i = 0; i < modules.size(); i++) {
                ModuleData m = modules.get(i);
                if (ModuleType.MODULE_TITLEBAR.getName().equals(m.getType())) {
                    titleBars.add(m);
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first lets a later render replace the earlier one instead of
                    // appending to it.
                    mContainer.removeAllViews();
                    mBaseModules.clear();
                    for (int i = 0; i < modules.size(); i++) {
                        boolean isNeedMarginBottom = true;
                        ModuleData module = modules.get(i);
                        BaseModule mBaseModule = null;
                        ModuleType mModuleType = null;
                        String moduleType = module.getType();
                        // Entries with no type, or with a type that getInstance does not know,
                        // produce no view.
                        if (TextUtils.isEmpty(moduleType)) {
                            continue;
                        }
                        mModuleType = ModuleType.getInstance(moduleType);
                        if (mModuleType == null) {
                            continue;
                        }
                        switch (mModuleType) {
                        case MODULE_0_ADS:
                            mBaseModule = new ModuleAds(activity);
                            // An ads module placed first in the container gets no bottom margin
                            // unless the next entry is a title bar.
                            if (mContainer.getChildCount() == 0)
                                isNeedMarginBottom = false;
                            break;
                        case MODULE_1_SHORTCUT:
                            mBaseModule = new ModuleBar(activity);
                            if (mContainer.getChildCount() == 1) {
                            }
                            break;
                        case MODULE_2_BUSINESS:
                            mBaseModule = new ModuleEyes(activity);
                            if (mContainer.getChildCount() == 2) {
                            }
                            break;
                        case MODULE_3_ACTIVITY:
                            mBaseModule = new ModuleNote(activity);
                            break;
                        case MODULE_4_NEWS:
                            mBaseModule = new ModuleNews(activity);
                            break;
                        case MODULE_5_PICTURES:
                            mBaseModule = new ModuleGrids(activity);
                            break;
                        case MODULE_6_AD:
                            mBaseModule = new ModuleImage(activity);
                            break;
                        case MODULE_7_GOODS:
                            mBaseModule = new ModuleGoods(activity);
                            break;
                        case MODULE_8_ICONS:
                            mBaseModule = new ModuleGrids(activity);
                            // Of the two ModuleGrids cases, only icon grids get their ModuleData
                            // set on the view.
                            mBaseModule.setmModuleData(module);
                            break;
                        default:
                            break;
                        }
                        // Restores the margin for a module followed directly by a title bar; only
                        // the first-placed ads module ever clears it. For example, with
                        // [big_eye_ad_banner, title_bar, banner_text_list], the ads module at
                        // index 0 loses its margin because the container is empty, then gets it
                        // back here.
                        if(i+1 < modules.size()){
                            ModuleData nextModuleData = modules.get(i+1);
                            String nextModuleType = nextModuleData.getType();
                            if(!TextUtils.isEmpty(nextModuleType)){
                                ModuleType mNextModuleType = ModuleType.getInstance(nextModuleType);
                                if(mNextModuleType != null && ModuleType.MODULE_TITLEBAR == mNextModuleType){
                                    if(mModuleType != ModuleType.MODULE_6_AD){
                                        isNeedMarginBottom = true;
                                    }
                                }
                            }

                        }
                        // Title bar entries fall to the default case and leave mBaseModule null,
                        // so they are never added as views. Their data is shown through
                        // updateTitle on the module with the same id.
                        if (mBaseModule != null && mModuleType != ModuleType.MODULE_TITLEBAR) {
                            mBaseModules.add(mBaseModule);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

                            // Without a margin, the module's bottom_split view is hidden as well.
                            if (isNeedMarginBottom) {
                                params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.index_module_bottom) ;
                            } else {
                                View v = mBaseModule.findViewById(R.id.bottom_split);
                                v.setVisibility(View.GONE);
                            }
                            mContainer.addView(mBaseModule, params);
                            // updateTitle runs before initLayout so that setTitleShown has already
                            // taken effect when initLayout(int) decides whether the title bar is
                            // visible.
                            this.updateTitle(module, mModuleType, mBaseModule);

                            // Picture grids use the three-argument initLayout with 3 and 2, and
                            // every other type uses initLayout(int). Both first receive the
                            // module's desc as their click tag.
                            if (mModuleType == ModuleType.MODULE_5_PICTURES) {
                                mBaseModule.initTAG(module.getDesc());
                                mBaseModule.initLayout(module.getId(), 3, 2);
                            } else {
                                mBaseModule.initTAG(module.getDesc());
                                mBaseModule.initLayout(module.getId());
                            }
                        }
                    }

                }

                /**
                 * @描述 判断是否有标题栏并加载
                 * @param module
                 * @param modueType
                 * @param mBaseModule
                 */
                private void updateTitle(final ModuleData module, ModuleType modueType,
                                         BaseModule mBaseModule) {
                    
                    // The first title bar with the same id wins. With no match, the module keeps
                    // its title hidden.
                    ModuleData mTitleData = null;
                    int parentId = module.getId();
                    for (ModuleData m : titleBars) {
                        int titleBarId = m.getId();
                        if (titleBarId == parentId) {
                            mTitleData = m;
                            mBaseModule.setTitleShown(true);
                            break;
                        }
                    }
                    if (mTitleData != null) {
                    	// For news modules, the title's item action is flagged with
                    	// setFromGMNews(true) before loadTitle wires it to the more button.
                    	if(modueType == ModuleType.MODULE_4_NEWS){
                    		//是资讯 需要添加字段
                    		ItemAction itemAction = mTitleData.getItemAction();
                    		if(itemAction != null)
                    			itemAction.setFromGMNews(true);
                    	}
                        mBaseModule.loadTitle(mTitleData);
                    }
                }
            });
        } catch (Exception e) {
            L.s("IndexModuleManager loadData e = " + e.toString());
        }
    }

    /**
     * Set by renderWithJson before posting and read by updateTitle on the UI thread; each render
     * replaces the list.
     */
    List<ModuleData> titleBars = null;

    public enum ModuleType {
        MODULE_0_ADS("big_eye_ad_banner"), MODULE_1_SHORTCUT("horizontal_view"), MODULE_2_BUSINESS(
                "small_eye_ad_banner"), MODULE_3_ACTIVITY("tag_news"), MODULE_4_NEWS("banner_text_list"), MODULE_5_PICTURES(
                "image_gridview"), MODULE_6_AD("single_image"), MODULE_7_GOODS("tow_four_gridview"), MODULE_8_ICONS(
                "icon_gridview"), MODULE_TITLEBAR("title_bar");

        private String name;

        private ModuleType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Linear scan by the wire name; for example, "title_bar" gives MODULE_TITLEBAR, and an
         * unknown or null name gives null.
         */
        public static ModuleType getInstance(String name) {
            ModuleType[] types = ModuleType.values();
            for (ModuleType t : types) {
                if (t.getName().equals(name))
                    return t;
            }
            return null;
        }
    }
}
