package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.actions.ActionModel;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.model.config.ConfigKey;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.tracking.TrackingKey;
import com.elderix.sdk.tracking.TrackingUtil;
import com.elderix.sdk.ui.view.HorizontalListView;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CarouselView
  extends AdCard
  implements View.OnTouchListener, AdapterView.OnItemClickListener
{
  private static final AssetKey[] imageSlots = { AssetKey.IMAGE1, AssetKey.IMAGE2, AssetKey.IMAGE3, AssetKey.IMAGE4, AssetKey.IMAGE5, AssetKey.IMAGE6, AssetKey.IMAGE7, AssetKey.IMAGE8 };
  protected long displayTime = 3000L;
  protected long transitionTime = 500L;
  protected long speed = 220L;
  protected long lastShownTime = 0L;
  private long impressionStartTime = -1L;
  protected int currentIndex = 0;
  protected int visibleCount = 3;
  private float touchStartX = 0.0F, touchStartY = 0.0F;
  protected float scrollInterval = 0.0F;
  protected boolean autoScroll = true;
  protected boolean userClicked = false;
  protected boolean userSwiped = false;
  private boolean autoScrolling = false;
  protected View spacerView = null;
  protected CarouselListView listView = null;
  protected ArrayList<Asset> assets = null;
  protected Set<String> trackedEvents = new HashSet();
  private Runnable autoScrollRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        if (handler != null)
        {
          // Only the slider card type animates each step over transitionTime. Other types use a 1
          // ms duration. The first argument is visibleCount, which BrandCarouselView sets to the
          // card width.
          listView.scrollBy(CarouselView.this.visibleCount, adModel.getCardType() == CardType.CARD_ANIMATION_SLIDER ? (int)CarouselView.this.transitionTime : 1);
          // The runnable reposts itself, so auto scrolling continues until removeCallbacks takes
          // it off the handler. If scrollBy throws, the repost is skipped and the loop ends.
          handler.postDelayed(CarouselView.this.autoScrollRunnable, (long)CarouselView.this.scrollInterval);
        }
      }
      catch (Exception localException)
      {
      }
    }
  };

  public CarouselView(Context paramContext, AdType paramAdType, AdModel paramAdModel, AdViewEvents.Listener paramDisplayCallback)
  {
    super(paramContext, paramAdType, paramAdModel, paramDisplayCallback);
    if (this.adModel.hasConfig(ConfigKey.TRANSITION_TIME))
      this.transitionTime = ((long)this.adModel.getConfig(ConfigKey.TRANSITION_TIME));
    if (this.adModel.hasConfig(ConfigKey.DISPLAY_TIME))
      this.displayTime = ((long)this.adModel.getConfig(ConfigKey.DISPLAY_TIME));
    if (this.adModel.hasConfig(ConfigKey.SPEED))
      this.speed = ((long)this.adModel.getConfig(ConfigKey.SPEED));
    boolean shuffle = false;
    if (this.adModel.hasConfig(ConfigKey.SHUFFLE))
      shuffle = this.adModel.getConfigBoolean(ConfigKey.SHUFFLE);
    // Negative config values fall back to the field defaults. speed is taken as configured.
    if (this.transitionTime < 0L)
      this.transitionTime = 500L;
    if (this.displayTime < 0L)
      this.displayTime = 3000L;
    this.assets = new ArrayList();
    this.imageViews = new ArrayList();
    // Images keep slot order IMAGE1..IMAGE8, and missing slots are skipped, so list positions need
    // not match slot numbers.
    AssetKey[] arrayOfAssetKey = imageSlots;
    int i = arrayOfAssetKey.length;
    for (int j = 0; j < i; j++)
    {
      AssetKey localAssetKey = arrayOfAssetKey[j];
      if (this.adModel.hasAsset(localAssetKey))
      {
        Asset localAsset = this.adModel.getAsset(localAssetKey);
        if (localAsset != null)
          this.assets.add(localAsset);
      }
    }
    // Fisher-Yates shuffle of the collected images
    if (shuffle)
    {
      int size = this.assets.size();
      // The last position needs no swap. With 0 or 1 images the loop does not run. For size 3,
      // index 0 picks from 0..2 and index 1 picks from 1..2.
      for (int index = 0; index < -1 + size; index++)
      {
        int swapIndex = index + new Random().nextInt(size - index);
        Asset localAsset1 = (Asset)this.assets.get(swapIndex);
        Asset localAsset2 = (Asset)this.assets.get(index);
        this.assets.set(index, localAsset1);
        this.assets.set(swapIndex, localAsset2);
      }
    }
    // This runs last because BrandCarouselView's override reads displayTime and transitionTime,
    // which must already hold their configured or default values. For BrandCarouselView with
    // defaults this gives 3000 + 500 = 3500 ms.
    this.scrollInterval = getScrollInterval();
  }

  protected RelativeLayout.LayoutParams getBodyLayoutParams()
  {
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.cardWidth, scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_EC_BODY_HEIGHT)));
    // Rule 10 is ALIGN_PARENT_TOP and rule 14 is CENTER_HORIZONTAL. The top margin adds the
    // padding only when the border is enabled, plus borderSize.
    localLayoutParams.addRule(10);
    localLayoutParams.addRule(14);
    int i = this.borderEnabled ? this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_T_BTM_PD) : 0;
    localLayoutParams.topMargin = (i + this.borderSize);
    return localLayoutParams;
  }

  protected RelativeLayout.LayoutParams getImageLayoutParams()
  {
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.cardWidth, handleAction(AssetKey.IMAGE1));
    localLayoutParams.addRule(10);
    localLayoutParams.addRule(14);
    int i = this.borderEnabled ? this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_T_BTM_PD) : 0;
    localLayoutParams.topMargin = (i + this.borderSize);
    return localLayoutParams;
  }

  protected int getVisibleCount()
  {
    return this.visibleCount;
  }

  protected float getScrollInterval()
  {
    // This is 1000 / 60. The cast to long when posting makes the delay 16 ms.
    return 16.666668F;
  }

  @Override
  public void onLayoutChanged(int paramInt)
  {
    super.onLayoutChanged(paramInt);
    buildCards(this.container);
  }

  @Override
  public void attachWithIndex(RelativeLayout paramRelativeLayout, int paramInt, boolean paramBoolean)
  {
    super.attachWithIndex(paramRelativeLayout, paramInt, paramBoolean);
    buildCards(paramRelativeLayout);
  }

  @Override
  public boolean notifyShown()
  {
    if (!super.notifyShown())
      return false;
    this.impressionStartTime = System.currentTimeMillis();
    return true;
  }

  @Override
  public boolean notifyHidden()
  {
    if (!super.notifyHidden())
      return false;
    // The impression must be sent before the reset, because the reset clears the start time and
    // the per-image counts the event is built from.
    sendImpressionEvent();
    resetImpressionState();
    return true;
  }

  @Override
  public boolean attach()
  {
    // After a click, userSwiped is kept as it was. Any other re-attach clears it. Auto scrolling
    // resumes only if the user has not swiped.
    if (super.attach())
    {
      if (!this.userClicked)
        this.userSwiped = false;
      this.userClicked = false;
      boolean resume;
      if (!this.userSwiped)
        resume = true;
      else
        resume = false;
      if (resume)
        startAutoScroll();
      // Counts the images already visible at the current offset, since no scroll may happen before
      // the view is hidden again.
      this.listView.reportImpressions();
      return true;
    }
    return false;
  }

  @Override
  public boolean detach()
  {
    if (!super.detach())
      return false;
    stopAutoScroll();
    return true;
  }

  @Override
  public int getDefaultHeight()
  {
    this.bodyHeight = scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_EC_BODY_HEIGHT));
    return this.bodyHeight;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    boolean defaultForceSend = false;
    this.userClicked = true;
    boolean firstClickTracking;
    // Keys in trackedEvents live as long as this view, so firstTime is true only on the first
    // click of each kind. forceSend is true for that first click, or whenever the model always
    // tracks the event.
    if (!this.trackedEvents.contains(AdEventType.CLICK_TRACKING.toString()))
      firstClickTracking = true;
    else
      firstClickTracking = false;
    if (firstClickTracking)
      this.trackedEvents.add(AdEventType.CLICK_TRACKING.toString());
    TrackingEvent.TrackingPayload localTrackingPayload1 = new TrackingEvent.TrackingPayload();
    localTrackingPayload1.adModel = this.adModel;
    localTrackingPayload1.priority = this.priority;
    localTrackingPayload1.impressionId = this.impressionId;
    // The card-level click uses "*" as its asset name. The two per-image events below are keyed by
    // the image title plus the event name.
    localTrackingPayload1.assetName = "*";
    localTrackingPayload1.ready = isReady();
    localTrackingPayload1.renderKey = getTrackingKey();
    localTrackingPayload1.firstFire = firstClickTracking;
    localTrackingPayload1.shouldSend = ((firstClickTracking) || (this.adModel.isRepeatable(AdEventType.CLICK_TRACKING)));
    localTrackingPayload1.event = AdEventType.CLICK_TRACKING;
    AdManager2.getInstance(this.context).track(getTrackingKey(), localTrackingPayload1);
    // Id 2000 is the image id assigned in CardViewHolder.bind. Id 10004 is tried as a fallback.
    CardImageView localCardImageView = (CardImageView)paramView.findViewById(2000);
    if (localCardImageView == null)
      localCardImageView = (CardImageView)paramView.findViewById(10004);
    if (localCardImageView != null)
    {
      localTrackingPayload1.creativeId = localCardImageView.creativeId;
      boolean firstItemClickTracking;
      if (!this.trackedEvents.contains(localCardImageView.title + "_" + AdEventType.CLICK_TRACKING.toString()))
        firstItemClickTracking = true;
      else
        firstItemClickTracking = false;
      if (firstItemClickTracking)
        this.trackedEvents.add(localCardImageView.title + "_" + AdEventType.CLICK_TRACKING.toString());
      TrackingEvent.TrackingPayload localTrackingPayload2 = new TrackingEvent.TrackingPayload();
      localTrackingPayload2.adModel = this.adModel;
      localTrackingPayload2.priority = this.priority;
      localTrackingPayload2.impressionId = this.impressionId;
      localTrackingPayload2.ready = isReady();
      localTrackingPayload2.assetName = localCardImageView.title;
      localTrackingPayload2.renderKey = getTrackingKey();
      localTrackingPayload2.firstFire = firstItemClickTracking;
      localTrackingPayload2.shouldSend = ((firstItemClickTracking) || (this.adModel.isRepeatable(AdEventType.CLICK_TRACKING)));
      localTrackingPayload2.event = AdEventType.CLICK_TRACKING;
      localTrackingPayload2.creativeId = localCardImageView.creativeId;
      AdManager2.getInstance(this.context).track(getTrackingKey(), localTrackingPayload2);
      boolean firstItemClick;
      if (!this.trackedEvents.contains(localCardImageView.title + "_" + AdEventType.CLICK.toString()))
        firstItemClick = true;
      else
        firstItemClick = false;
      if (firstItemClick)
        this.trackedEvents.add(localCardImageView.title + "_" + AdEventType.CLICK.toString());
      TrackingEvent.TrackingPayload localTrackingPayload3 = new TrackingEvent.TrackingPayload();
      localTrackingPayload3.adModel = this.adModel;
      localTrackingPayload3.priority = this.priority;
      localTrackingPayload3.impressionId = this.impressionId;
      localTrackingPayload3.ready = isReady();
      localTrackingPayload3.assetName = localCardImageView.title;
      localTrackingPayload3.renderKey = getTrackingKey();
      localTrackingPayload3.firstFire = firstItemClick;
      localTrackingPayload3.shouldSend = ((firstItemClick) || (this.adModel.isRepeatable(AdEventType.CLICK))) ? true : defaultForceSend;
      localTrackingPayload3.event = AdEventType.CLICK;
      localTrackingPayload3.creativeId = localCardImageView.creativeId;
      AdManager2.getInstance(this.context).track(getTrackingKey(), localTrackingPayload3);
    }
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    float x = paramMotionEvent.getX();
    float y = paramMotionEvent.getY();
    // 0 is ACTION_DOWN and 2 is ACTION_MOVE. A tie between vertical and horizontal distance counts
    // as horizontal.
    switch (paramMotionEvent.getAction())
    {
    case 0:
      this.touchStartX = x;
      this.touchStartY = y;
      break;
    case 2:
    {
      // a mostly horizontal drag past the list's threshold stops auto scrolling
      int i = (int)(this.touchStartX - x);
      if ((Math.abs((int)(this.touchStartY - y)) <= Math.abs(i)) && (this.listView.isBeyondTouchSlop(Math.abs(i))))
      {
        this.userSwiped = true;
        stopAutoScroll();
      }
      break;
    }
    default:
      break;
    }
    // Returning false lets the list still handle the touch itself.
    return false;
  }

  @Override
  protected RelativeLayout.LayoutParams createLayoutParams()
  {
    return getBodyLayoutParams();
  }

  protected void buildCards(RelativeLayout paramRelativeLayout)
  {
    this.visibleCount = getVisibleCount();
    this.spacerView = new View(this.context);
    this.spacerView.setLayoutParams(getBodyLayoutParams());
    // The ad icon is anchored to id 10001 and the sponsor icon to id 6000.
    this.spacerView.setId(10001);
    paramRelativeLayout.addView(this.spacerView);
    addShadows(paramRelativeLayout);
    CarouselAdapter localCarouselAdapter = new CarouselAdapter(this.context, this.assets, this.adModel);
    this.listView = new CarouselListView(this.context);
    this.listView.setLayoutParams(getImageLayoutParams());
    this.listView.setId(6000);
    this.listView.setOnTouchListener(this);
    this.listView.setOnItemClickListener(this);
    // The flag must be set before setListAdapter, because setListAdapter applies auto centering
    // with the adapter's total width.
    this.listView.setAutoCenter(true);
    CarouselListView localCarouselListView = this.listView;
    boolean bool = false;
    if (this.adModel.getCardType() == CardType.CARD_ANIMATION_SLIDER)
      bool = true;
    localCarouselListView.setSnapEnabled(bool);
    this.listView.setListAdapter(localCarouselAdapter);
    paramRelativeLayout.addView(this.listView);
    if (!this.hideAdIcon)
    {
      this.extraView = createAdIcon(false, 10001);
      if (this.extraView != null)
        paramRelativeLayout.addView(this.extraView);
    }
    if (!this.hideSponsorIcon)
    {
      this.adIconView = createSponsorIcon(this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W), this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H), this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG), false, 6000, false, false);
      if (this.adIconView != null)
        paramRelativeLayout.addView(this.adIconView);
    }
    updateSponsorIcon(this.cardWidth);
  }

  @Override
  protected void onRelayout(int paramInt)
  {
    // The pending step is dropped before the relayout and reposted after it if auto scrolling is
    // on, so no scroll runs against the old layout.
    this.handler.removeCallbacks(this.autoScrollRunnable);
    super.onRelayout(paramInt);
    this.visibleCount = getVisibleCount();
    this.spacerView.setLayoutParams(getBodyLayoutParams());
    this.listView.setLayoutParams(getImageLayoutParams());
    this.listView.refreshAdapter();
    if (this.autoScrolling)
      this.handler.postDelayed(this.autoScrollRunnable, (long)this.scrollInterval);
    updateSponsorIcon(paramInt);
    relayoutViews();
  }

  private void startAutoScroll()
  {
    this.autoScrolling = true;
    this.handler.removeCallbacks(this.autoScrollRunnable);
    this.handler.postDelayed(this.autoScrollRunnable, (long)this.scrollInterval);
  }

  private void stopAutoScroll()
  {
    this.autoScrolling = false;
    this.handler.removeCallbacks(this.autoScrollRunnable);
  }

  private void sendImpressionEvent()
  {
    try
    {
      // Errors are logged as well as exceptions, so a failed report never escapes notifyHidden.
      long duration = System.currentTimeMillis() - this.impressionStartTime;
      JSONArray localJSONArray = new JSONArray();
      Iterator localIterator = this.listView.getImpressionCounts().keySet().iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put("creative_name", str);
        localJSONObject2.put("count", this.listView.getImpressionCounts().get(str));
        localJSONArray.put(localJSONObject2);
      }
      boolean engaged = this.userClicked || this.userSwiped;
      JSONObject localJSONObject1 = new JSONObject();
      TrackingUtil.put(localJSONObject1, TrackingKey.ITEM_ID, Integer.valueOf(this.adModel.getItemId()));
      TrackingUtil.put(localJSONObject1, TrackingKey.CREATIVE_ID, Integer.valueOf(this.adModel.getCreativeId()));
      TrackingUtil.put(localJSONObject1, TrackingKey.DURATION, Long.valueOf(duration));
      TrackingUtil.put(localJSONObject1, TrackingKey.ENGAGED, Boolean.valueOf(engaged));
      TrackingUtil.put(localJSONObject1, TrackingKey.IMPRESSION_SUBTOTAL, localJSONArray);
      TrackingUtil.put(localJSONObject1, TrackingKey.TOKEN, this.placement);
      AdManager2.getInstance(this.context).sendEvent(AdEventType.toEventKey(AdEventType.CREATIVE_IMPRESSION), localJSONObject1);
      return;
    }
    catch (Exception localException)
    {
      Logger.logError(localException);
      return;
    }
    catch (Error localError)
    {
      Logger.logError(localError);
    }
  }

  private void resetImpressionState()
  {
    this.impressionStartTime = -1L;
    this.listView.resetImpressions();
  }

  public class CardImageView extends ImageView
  {
    public ActionModel action = null;
    public String title = "";
    public String creativeId = "";
    public int padding = 20;

    public CardImageView(Context paramContext, ActionModel paramActionModel, String paramString1, String paramString2)
    {
      super(paramContext);
      this.action = paramActionModel;
      this.title = paramString1;
      this.creativeId = paramString2;
    }
  }

  public class SwipeAnimationHelper
  {
    private CardType animationType;

    public SwipeAnimationHelper(CardType paramCardType)
    {
      this.animationType = paramCardType;
    }

    /**
     * Returns 1 for the two swipe card types and 0 for all others. The result is used as the width
     * of the strip left of each image.
     */
    public int getSwipeFlag()
    {
      int i = 0;
      switch (this.animationType)
      {
      case CARD_ANIMATION_SWIPE:
      case CARD_ANIMATION_SWIPE_BRANDCARD:
        i = 1;
        break;
      default:
        break;
      }
      return i;
    }

    /**
     * Same mapping as getSwipeFlag. The result is used as the width of the strip right of each
     * image.
     */
    public int getSwipeDirection()
    {
      int i = 0;
      switch (this.animationType)
      {
      case CARD_ANIMATION_SWIPE:
      case CARD_ANIMATION_SWIPE_BRANDCARD:
        i = 1;
        break;
      default:
        break;
      }
      return i;
    }
  }

  public class CarouselAdapter extends BaseAdapter
  {
    private Map<String, Integer> impressionCounts = null;
    private SparseArray<String> startOffsets = null;
    private SparseArray<String> endOffsets = null;
    private int totalWidth = 0;
    private Context context;
    private List<Asset> items;
    private AdModel creative;
    private LayoutInflater inflater;

    public CarouselAdapter(Context paramContext, ArrayList<Asset> paramArrayList, AdModel paramAdModel)
    {
      this.context = paramContext;
      this.items = new ArrayList();
      if (paramArrayList != null)
        this.items.addAll(paramArrayList);
      this.creative = paramAdModel;
      this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
      CarouselView.SwipeAnimationHelper localSwipeAnimationHelper = new CarouselView.SwipeAnimationHelper(paramAdModel.getCardType());
      // Both helper values are 1 only for the swipe card types and 0 otherwise, and here they are
      // used unscaled, as bind draws them.
      int i = localSwipeAnimationHelper.getSwipeFlag();
      int j = localSwipeAnimationHelper.getSwipeDirection();
      int k = CarouselView.this.getPictureInterval();
      this.impressionCounts = new HashMap();
      this.startOffsets = new SparseArray();
      this.endOffsets = new SparseArray();
      // offsets at which each image enters (end) or leaves (start) the visible range
      Iterator localIterator = CarouselView.this.assets.iterator();
      while (localIterator.hasNext())
      {
        Asset localAsset = (Asset)localIterator.next();
        this.impressionCounts.put(localAsset.getCreativeName(), Integer.valueOf(0));
        int width = CarouselView.this.calcBodyHeight(AssetKey.fromName(localAsset.getKey()));
        // Each image gets an entry offset 20 px past its left edge and an exit offset 20 px before
        // its right edge. For example, two 300 px images with i = j = 0 and a 2 px divider give
        // entries at 20 and 322, exits at 280 and 582, and totalWidth 604. Offsets are SparseArray
        // keys, so a later image at the same offset replaces the earlier name.
        this.endOffsets.put(i + this.totalWidth + 20, localAsset.getCreativeName());
        this.totalWidth = (width + (i + j + k) + this.totalWidth);
        this.startOffsets.put(-j - k + this.totalWidth - 20, localAsset.getCreativeName());
      }
    }

    @Override
    public int getCount()
    {
      // The list reports Integer.MAX_VALUE items so it scrolls without end, and getItem wraps the
      // position onto the real images. With no images the count is 0, so getItem is never asked to
      // divide by zero.
      return this.items.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int paramInt)
    {
      return this.items.get(paramInt % this.items.size());
    }

    @Override
    public long getItemId(int paramInt)
    {
      return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      CardViewHolder localCardViewHolder;
      if (paramView == null)
      {
        localCardViewHolder = new CardViewHolder(this.context);
        paramView = localCardViewHolder.createView(this.inflater);
        paramView.setTag(localCardViewHolder);
      }
      else
      {
        localCardViewHolder = (CardViewHolder)paramView.getTag();
      }
      localCardViewHolder.bind((Asset)getItem(paramInt), this.creative, paramInt);
      return paramView;
    }

    // counts the images whose offsets were crossed while scrolling from paramInt1 to paramInt2
    public void trackRange(int paramInt1, int paramInt2)
    {
      // A scroll from 0 to exactly totalWidth is ignored, so one full lap does not count every
      // image.
      if ((paramInt1 != 0) || (paramInt2 != this.totalWidth))
      {
        boolean forward = paramInt1 < paramInt2;
        SparseArray<String> localSparseArray1;
        int i;
        int j;
        // Going forward, the right edge of the viewport (offset plus layout width) is tested
        // against entry offsets. Going back, the left edge is tested against exit offsets. Both
        // wrap modulo totalWidth because the list repeats the images.
        if (forward)
        {
          localSparseArray1 = this.endOffsets;
          i = (CarouselView.this.getLayoutWidth() + paramInt1) % this.totalWidth;
          j = (CarouselView.this.getLayoutWidth() + paramInt2) % this.totalWidth;
        }
        else
        {
          localSparseArray1 = this.startOffsets;
          i = paramInt2 % this.totalWidth;
          j = paramInt1 % this.totalWidth;
        }
        for (int k = 0; k < localSparseArray1.size(); k++)
        {
          String str = localSparseArray1.valueAt(k);
          int key = localSparseArray1.keyAt(k);
          // An offset counts if it lies strictly between the two edges, or if it equals the edge
          // the scroll ended on (j going forward, i going back). So an offset is not counted again
          // from the position the scroll started at.
          if (((i < key) && (key < j)) || (key == (forward ? j : i)))
            incrementCount(str);
        }
      }
    }

    public void trackPosition(int paramInt)
    {
      // Counts every image whose entry offset lies inside the visible window [offset, offset +
      // layout width]. Both ends are inclusive, and both wrap modulo totalWidth.
      if (this.totalWidth == 0)
        return;
      int i = paramInt % this.totalWidth;
      int j = (CarouselView.this.getLayoutWidth() + paramInt) % this.totalWidth;
      for (int k = 0; k < this.endOffsets.size(); k++)
      {
        String str = this.endOffsets.valueAt(k);
        int key = this.endOffsets.keyAt(k);
        if ((i <= key) && (key <= j))
          incrementCount(str);
      }
    }

    public int getTotalWidth()
    {
      return this.totalWidth;
    }

    public void resetCounts()
    {
      Iterator localIterator = CarouselView.this.assets.iterator();
      // Counts are set back to 0 rather than removed, so every creative still appears in the next
      // impression report.
      while (localIterator.hasNext())
        this.impressionCounts.put(((Asset)localIterator.next()).getCreativeName(), Integer.valueOf(0));
    }

    public Map<String, Integer> getImpressionCounts()
    {
      return this.impressionCounts;
    }

    private void incrementCount(String paramString)
    {
      // paramString must be a creative name put in the map by the constructor. Any other name has
      // no count to unbox.
      int i = ((Integer)this.impressionCounts.get(paramString)).intValue() + 1;
      this.impressionCounts.put(paramString, Integer.valueOf(i));
    }

    class CardViewHolder
    {
      private CarouselView.CardImageView imageView;
      private RelativeLayout container = null;
      private Context context;

      public CardViewHolder(Context paramContext)
      {
        this.context = paramContext;
      }

      public View createView(LayoutInflater paramLayoutInflater)
      {
        try
        {
          this.container = new RelativeLayout(this.context);
          RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
          this.container.setLayoutParams(localLayoutParams);
          this.container.setBackgroundColor(Color.parseColor("#4d4d4d"));
        }
        catch (Exception localException)
        {
          Logger.logError(localException);
        }
        return this.container;
      }

      public void bind(Asset paramAsset, AdModel paramAdModel, int paramInt)
      {
        // Views are recycled, so the old children are removed before the strips are rebuilt.
        this.container.removeAllViews();
        int i = CarouselView.this.calcBodyHeight(AssetKey.fromName(paramAsset.getKey()));
        int j = CarouselView.this.handleAction(AssetKey.fromName(paramAsset.getKey()));
        CarouselView.SwipeAnimationHelper localSwipeAnimationHelper = new CarouselView.SwipeAnimationHelper(paramAdModel.getCardType());
        int k = localSwipeAnimationHelper.getSwipeFlag();
        int m = localSwipeAnimationHelper.getSwipeDirection();
        int n = CarouselView.this.getPictureInterval();
        // The layout is a left strip (1000), the image (2000), a right strip (3000), then an
        // optional white divider. Each one is placed RIGHT_OF (rule 1) the one before.
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(k, j);
        localLayoutParams1.addRule(9);
        View localView1 = new View(CarouselView.CarouselAdapter.this.context);
        localView1.setLayoutParams(localLayoutParams1);
        localView1.setBackgroundColor(Color.parseColor("#4d4d4d"));
        localView1.setId(1000);
        this.container.addView(localView1);
        // The title is the asset key and creativeId is the creative name. onItemClick reads both
        // from this view.
        this.imageView = new CarouselView.CardImageView(CarouselView.CarouselAdapter.this.context, paramAdModel.getAction(), paramAsset.getKey(), paramAsset.getCreativeName());
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(i, j);
        localLayoutParams2.addRule(1, 1000);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView.setLayoutParams(localLayoutParams2);
        this.imageView.setBackgroundColor(Color.parseColor("#4d4d4d"));
        this.imageView.setId(2000);
        CarouselView.this.loadImage(AssetKey.fromName(paramAsset.getKey()), this.imageView);
        this.container.addView(this.imageView);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(m, j);
        localLayoutParams3.addRule(1, 2000);
        View localView2 = new View(CarouselView.CarouselAdapter.this.context);
        localView2.setLayoutParams(localLayoutParams3);
        localView2.setBackgroundColor(Color.parseColor("#4d4d4d"));
        localView2.setId(3000);
        this.container.addView(localView2);
        if (n > 0)
        {
          RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(n, j);
          localLayoutParams4.addRule(1, 3000);
          View localView3 = new View(CarouselView.CarouselAdapter.this.context);
          localView3.setLayoutParams(localLayoutParams4);
          localView3.setBackgroundColor(-1);
          this.container.addView(localView3);
        }
      }
    }
  }

  public class CarouselListView extends HorizontalListView
  {
    private CarouselView.CarouselAdapter adapter;
    private boolean autoCenter = false;

    @Override
    public void setAdapter(Adapter adapter) {
      // Routes every adapter through setListAdapter so the tracking adapter is always recorded.
      setListAdapter((ListAdapter)adapter);
    }

    public CarouselListView(Context paramContext)
    {
      super(paramContext);
    }

    @Override
    protected void onCardScrolled(int to, int from)
    {
      // The arguments arrive as (to, from), but trackRange takes (from, to).
      if (this.adapter != null)
        this.adapter.trackRange(from, to);
    }

    @Override
    public void setListAdapter(ListAdapter paramListAdapter)
    {
      super.setListAdapter(paramListAdapter);
      // The adapter must be a CarouselAdapter, otherwise this cast throws.
      this.adapter = ((CarouselView.CarouselAdapter)paramListAdapter);
      applyAutoCenter(this.autoCenter, this.adapter.getTotalWidth());
    }

    public void setAutoCenter(boolean paramBoolean)
    {
      this.autoCenter = paramBoolean;
      if (this.adapter != null)
        applyAutoCenter(paramBoolean, this.adapter.getTotalWidth());
    }

    public void reportImpressions()
    {
      if (this.adapter != null)
        this.adapter.trackPosition(this.scrollOffset);
    }

    public void resetImpressions()
    {
      if (this.adapter != null)
        this.adapter.resetCounts();
    }

    public Map<String, Integer> getImpressionCounts()
    {
      // Returns the adapter's own map, or null before an adapter is set.
      return this.adapter != null ? this.adapter.getImpressionCounts() : null;
    }

    public void refreshAdapter()
    {
      if (this.adapter != null)
        this.adapter.notifyDataSetChanged();
    }
  }
}
