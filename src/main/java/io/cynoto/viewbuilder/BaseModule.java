/*
 * Base for home-screen module views. The constructor inflates a shared frame that holds an
 * optional title bar and a container, and each subclass inflates its own body into that container.
 * A subclass builds itself in initLayout: it calls the base version to apply title visibility,
 * then calls loadData to get its items. loadData renders the JSON cached for the module id, then,
 * when online, requests fresh data and renders again, so the callback can run twice. Title data
 * stored by loadTitle is attached to clicked views by addClickListener.
 */
package io.cynoto.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ItemAction;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 自定义布局的基类，如需新的ui布局继继承此类
 * 
 */
public abstract class BaseModule extends LinearLayout {

    public String MODULE_NAME = "";// 每个模块的具体名称，子类继承时需自行设置
    public static final String INDEX = "首页";
    protected Context mContext;

    /**
     * @描述 自定义的主体视图，父类会把当前视图加入LinearLayout父视图中
     */
    protected View mBodyLayout;

    protected RelativeLayout mTitleLayout;

    protected ImageView mTitleIcon;

    protected TextView mTitleLabel;

    protected TextView mTitleBtn;

    protected FrameLayout mContainer;

    /**
     * Read by initLayout(int) to show or hide the title bar, so it must be set through
     * setTitleShown or loadTitle before that call.
     */
    protected boolean isTitleShown = false;

    public BaseModule(Context context) {
        this(context, null);
    }

    public BaseModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.initView();
    }

    private void initView() {
        LinearLayout mLayout = (LinearLayout) View.inflate(mContext, R.layout.layout_index_module_base, null);
        addView(mLayout);

        mTitleLayout = (RelativeLayout) mLayout.findViewById(R.id.layout_title);
        mContainer = (FrameLayout) mLayout.findViewById(R.id.container);
        mTitleIcon = (ImageView) mLayout.findViewById(R.id.title_icon);
        mTitleLabel = (TextView) mLayout.findViewById(R.id.title_text);
        mTitleBtn = (TextView) mLayout.findViewById(R.id.title_more);
    }

    public ModuleData mModuleData;

    public ModuleData getmModuleData() {
		return mModuleData;
	}

	public void setmModuleData(ModuleData mModuleData) {
		this.mModuleData = mModuleData;
	}


	/**
	 * Title bar data remembered by loadTitle; addClickListener attaches it to clicked views only
	 * while the title is shown.
	 */
	ModuleData mTitleData = null;
    /**
     * 加载数据项视图
     */
    protected void addBodyLayout(int viewId) {
        // Replaces mBodyLayout but does not remove an earlier body from mContainer, so a second
        // call leaves both inflated views in the container.
        mBodyLayout = View.inflate(mContext, viewId, null);
        mContainer.addView(mBodyLayout);
    }

    protected void addBodyLayoutWithParams(int viewId) {
        mBodyLayout = View.inflate(mContext, viewId, null);
        FrameLayout.LayoutParams params = getParams();
        mContainer.addView(mBodyLayout, params);
    }

    /**
     * Width and height wrap content, and the left and right margins both use the
     * index_module_margin_size dimension. getMatchParams differs only in matching the parent
     * width.
     */
    protected FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)mContext.getResources().getDimension(R.dimen.index_module_margin_size);
        params.rightMargin = (int)mContext.getResources().getDimension(R.dimen.index_module_margin_size);
        return params;
    }

    protected FrameLayout.LayoutParams getMatchParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)mContext.getResources().getDimension(R.dimen.index_module_margin_size);
        params.rightMargin = (int)mContext.getResources().getDimension(R.dimen.index_module_margin_size);
        return params;
    }

    protected FrameLayout.LayoutParams getEyesHeightParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.index_eyes_height));
        return params;
    }

    /**
     * @描述 初始化布局及数据需在此进行
     * @param id
     *            模块的唯一id(byId)，通过@link
     *            loadData(byId)方法获取模块的动态数据，并在@link ModuleCallBack
     *            中使用后台数据
     */
    protected void initLayout(int id) {
        // Subclasses call this first in their override. With the default isTitleShown of false,
        // the title bar is GONE and takes no space.
        if(!isTitleShown)
            mTitleLayout.setVisibility(View.GONE);
        else
            mTitleLayout.setVisibility(View.VISIBLE);
    }
    protected void initTAG(String tag){
    	this.tag = tag;
    }

    /**
     * Empty by default. IndexModuleManager calls this overload with 3 and 2 for picture grid
     * modules instead of initLayout(int), so the title visibility step is not applied through it.
     */
    protected void initLayout(int id, int scroll_rows, int scroll_direction) {
    }

    public boolean isTitleShown() {
        return isTitleShown;
    }

    public void setTitleShown(boolean isTitleShown) {
        this.isTitleShown = isTitleShown;
    }

    public TextView getmTitleLabel() {
        return mTitleLabel;
    } 
    
	/**
	 * Marks the title as shown and stores the data, but does not make mTitleLayout visible itself;
	 * that happens when initLayout(int) runs afterwards.
	 */
	protected void loadTitle(ModuleData titleBar) {
        isTitleShown = true;
        mTitleData = titleBar;
        String title = titleBar.getTitle();
        String module_icon = titleBar.getIcon();
        ItemAction item_target = titleBar.getItemAction();
        String clientId = titleBar.getClientId();
        if(!TextUtils.isEmpty(clientId)){
            item_target.setClientId(clientId);
        }
        if (!TextUtils.isEmpty(title)) {
        	mTitleLabel.setText(title);
        	// The more button's tag joins INDEX and the title with a dash; the tag stays unset
        	// when the title is empty.
        	mTitleBtn.setTag(INDEX+"-"+title);
        }

        if (!TextUtils.isEmpty(module_icon)) {
            ImageUtils.displayImage(module_icon, mTitleIcon);
        }
        addClickListener(mTitleBtn, item_target);
    }
    /**
     * @描述 页面布局点击事件添加的方法，调用后根据Dataitem所存储信息实现对此点击事件的处理
     * @param view
     * @param dataitem
     */
    public void addClickListener(View view, Dataitem dataitem) {
    	// Nothing is attached when the item or its action is null. Otherwise the title data goes
    	// on the view under module_back_to_title_action before setClickAction runs, and the tag
    	// from initTAG is passed along (null if initTAG was never called).
    	if(dataitem!=null){
	        ItemAction itemAction = dataitem.getItemAction();
	        if(itemAction != null){
            	if(isTitleShown && mTitleData!=null)
            		view.setTag(R.id.module_back_to_title_action, mTitleData);
	            itemAction.setClickAction(tag,dataitem,view, mContext);
	        }
    	}
    }
    private String tag;
    public void addClickListener(View view,ItemAction itemAction) {
    	if(itemAction != null){
    		itemAction.setClickAction(tag,null,view, mContext);
    	}
    }
    /**
     * Expects a JSON object whose "subitems" array holds the items. A missing key or malformed
     * JSON throws, and renderViewWithJson catches and logs it.
     */
    protected List<Dataitem> getDataItems(String json) throws Exception{
    	JSONArray array = new JSONObject(json).getJSONArray("subitems");
        Gson gson = Builder.DEFAULT.getDefaultInstance();
        List<Dataitem> datas = gson.fromJson(array.toString(), new TypeToken<List<Dataitem>>() {
        }.getType());
        return datas;
    }

    public interface ModuleCallback {
        void onCallBack(List<Dataitem> data);
    }

    private int mId;
    private ModuleCallback moduleCallback;
    private boolean isLoadSuccess = false;
    /**
     * The id and callback are kept so refresh() can repeat this call. A null callback loads
     * nothing, so refresh() before any loadData passes id 0 and null and does nothing.
     */
    protected void loadData(int id, final ModuleCallback callback) {
        mId = id;
        moduleCallback = callback;
        if (callback != null) {
            IndexModuleSubitemLoader loader = new IndexModuleSubitemLoader(id);
            String json = loader.getData();
            if (!TextUtils.isEmpty(json)) {
                this.renderViewWithJson(json, callback);
            }
            // When offline, isLoadSuccess is set false so refresh() retries later. A response
            // passed to call sets it true and renders again over the cached result.
            if(NetWorkUtil.isConnected()){
                loader.refresh(new RefreshCallback<String>() {
                    @Override
                    public void onError() {
                        isLoadSuccess = false;
                    }

                    @Override
                    public void call(String json) {
                        isLoadSuccess = true;
                        renderViewWithJson(json, callback);
                    }
                });
            }else{
                isLoadSuccess = false;
            }
        }
    }

    private void renderViewWithJson(String json, final ModuleCallback callback) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // Parsing runs on the calling thread and only the callback is posted to the UI
                // thread, which requires mContext to be an Activity. On any exception the callback
                // is skipped.
                final List<Dataitem> datas = getDataItems(json);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallBack(datas);
                    }
                });
            } catch (Exception e) {
                L.s("BaseModule loadData e = " + e.toString());
            }

        }
    }

    /**
     * @描述 上次加载失败时重新加载模块数据
     */
    public void refresh() {
        // Reloads only when the last load did not succeed; for example, a module created offline
        // reloads here once it is called with the network back.
        if(!isLoadSuccess){
            loadData(mId, moduleCallback);
        }
    }
}
