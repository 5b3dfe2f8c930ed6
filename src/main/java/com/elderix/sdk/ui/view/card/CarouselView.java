/*
 * Shows an ad's images, from up to eight slots, in an endlessly looping horizontal list that
 * scrolls by itself. It counts how often each image scrolls into view and reports clicks and an
 * impression summary. The constructor reads the timing and shuffle config and collects the assets;
 * attachWithIndex or onLayoutChanged then calls buildCards, which creates the spacer, the
 * CarouselListView and its CarouselAdapter. A runnable that reposts itself on the handler drives
 * auto scrolling between attach and detach, and a horizontal swipe stops it. The list passes each
 * scroll to the adapter, which turns offsets into counts per creative; notifyShown starts the
 * impression clock and notifyHidden sends the counts and then sets them back to zero.
 */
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
  /**
   * Slots are read in this order, so unless shuffled the carousel shows IMAGE1 first, and a slot
   * with no asset is skipped.
   */
  private static final AssetKey[] imageSlots = { AssetKey.IMAGE1, AssetKey.IMAGE2, AssetKey.IMAGE3, AssetKey.IMAGE4, AssetKey.IMAGE5, AssetKey.IMAGE6, AssetKey.IMAGE7, AssetKey.IMAGE8 };
  protected long displayTime = 3000L;
  protected long transitionTime = 500L;
  protected long speed = 220L;
  protected long lastShownTime = 0L;
  /**
   * Set by notifyShown and set back to -1 after each impression event is sent.
   */
  private long impressionStartTime = -1L;
  protected int currentIndex = 0;
  protected int visibleCount = 3;
  private float touchStartX = 0.0F, touchStartY = 0.0F;
  protected float scrollInterval = 0.0F;
  protected boolean autoScroll = true;
  protected boolean userClicked = false;
  protected boolean userSwiped = false;
  /**
   * Set only by startAutoScroll and stopAutoScroll; onRelayout reads it to decide whether to queue
   * the next step again.
   */
  private boolean autoScrolling = false;
  protected View spacerView = null;
  protected CarouselListView listView = null;
  protected ArrayList<Asset> assets = null;
  /**
   * Holds event names, and "title_event" keys for single images, that have already fired once, so
   * later firings are sent only if the model marks the event repeatable.
   */
  protected Set<String> trackedEvents = new HashSet();
  private Runnable autoScrollRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        // The step queues itself again after each scroll, so one post keeps the chain running
        // until stopAutoScroll removes it. If scrollBy throws, the catch skips the repost and the
        // chain ends.
        if (handler != null)
        {
          // The second argument is transitionTime for slider cards and 1 for every other card
          // type.
          listView.scrollBy(CarouselView.this.visibleCount, adModel.getCardType() == CardType.CARD_ANIMATION_SLIDER ? (int)CarouselView.this.transitionTime : 1);
          handler.postDelayed(CarouselView.this.autoScrollRunnable, (long)CarouselView.this.scrollInterval);
        }
      }
      catch (Exception e)
      {
      }
    }
  };

  public CarouselView(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener)
  {
    super(context, adType, model, listener);
    // Config values replace the field defaults only when present; the checks that follow put a
    // negative transition or display time back to 500 or 3000 ms.
    if (this.adModel.hasConfig(ConfigKey.TRANSITION_TIME))
      this.transitionTime = ((long)this.adModel.getConfig(ConfigKey.TRANSITION_TIME));
    if (this.adModel.hasConfig(ConfigKey.DISPLAY_TIME))
      this.displayTime = ((long)this.adModel.getConfig(ConfigKey.DISPLAY_TIME));
    if (this.adModel.hasConfig(ConfigKey.SPEED))
      this.speed = ((long)this.adModel.getConfig(ConfigKey.SPEED));
    boolean shuffle = false;
    if (this.adModel.hasConfig(ConfigKey.SHUFFLE))
      shuffle = this.adModel.getConfigBoolean(ConfigKey.SHUFFLE);
    if (this.transitionTime < 0L)
      this.transitionTime = 500L;
    if (this.displayTime < 0L)
      this.displayTime = 3000L;
    // The image view list is created here as well, though nothing in this class adds to it.
    this.assets = new ArrayList();
    this.imageViews = new ArrayList();
    AssetKey[] slots = imageSlots;
    int slotCount = slots.length;
    for (int j = 0; j < slotCount; j++)
    {
      AssetKey slot = slots[j];
      if (this.adModel.hasAsset(slot))
      {
        Asset asset = this.adModel.getAsset(slot);
        if (asset != null)
          this.assets.add(asset);
      }
    }
    // Fisher-Yates shuffle of the collected images
    if (shuffle)
    {
      int size = this.assets.size();
      for (int index = 0; index < -1 + size; index++)
      {
        // Each pass swaps position index with a random position from index to the end. With three
        // assets, pass 0 draws from 0..2, pass 1 from 1..2, and the last element is left as it
        // falls. No pass runs for zero or one asset.
        int swapIndex = index + new Random().nextInt(size - index);
        Asset picked = this.assets.get(swapIndex);
        Asset displaced = this.assets.get(index);
        this.assets.set(index, picked);
        this.assets.set(swapIndex, displaced);
      }
    }
    // Computed last, so an override such as the brand card's sees the configured display and
    // transition times rather than only the defaults.
    this.scrollInterval = getScrollInterval();
  }

  protected RelativeLayout.LayoutParams getBodyLayoutParams()
  {
    // Width is the card width and height is the scaled body height; buildCards uses this for the
    // spacer and createLayoutParams for the card itself.
    RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(this.cardWidth, scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_EC_BODY_HEIGHT)));
    // The top margin adds the padding only when the border is enabled, plus borderSize.
    bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    int padding = this.borderEnabled ? this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_T_BTM_PD) : 0;
    bodyParams.topMargin = (padding + this.borderSize);
    return bodyParams;
  }

  protected RelativeLayout.LayoutParams getImageLayoutParams()
  {
    // Placed like the body, but its height comes from the IMAGE1 slot, so the list takes the
    // height of the first image slot.
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(this.cardWidth, calcBodyHeight(AssetKey.IMAGE1));
    imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    int padding = this.borderEnabled ? this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_T_BTM_PD) : 0;
    imageParams.topMargin = (padding + this.borderSize);
    return imageParams;
  }

  protected int getVisibleCount()
  {
    return this.visibleCount;
  }

  protected float getScrollInterval()
  {
    // About one frame at 60 per second, so the base card scrolls in small steps rather than
    // waiting between pictures.
    return 16.666668F;
  }

  @Override
  public void onLayoutChanged(int index)
  {
    super.onLayoutChanged(index);
    // The card's views are rebuilt in the container after the parent has redone its layout.
    buildCards(this.container);
  }

  @Override
  public void attachWithIndex(RelativeLayout container, int index, boolean borderEnabled)
  {
    super.attachWithIndex(container, index, borderEnabled);
    // The cards can only be built after the parent has attached the container.
    buildCards(container);
  }

  @Override
  public boolean notifyShown()
  {
    if (!super.notifyShown())
      return false;
    // Wall-clock start used to compute the duration reported by sendImpressionEvent.
    this.impressionStartTime = System.currentTimeMillis();
    return true;
  }

  @Override
  public boolean notifyHidden()
  {
    if (!super.notifyHidden())
      return false;
    // Sent before the reset, since the reset clears the counts and the start time the event reads.
    sendImpressionEvent();
    resetImpressionState();
    return true;
  }

  @Override
  public boolean attach()
  {
    if (super.attach())
    {
      // A swipe stops auto scrolling only until the next attach, unless a click came after it. In
      // that case userSwiped survives, so a swipe followed by a click keeps the carousel still
      // when the card returns.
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
      // Counts the images already in view at the current offset, since no scroll happens to report
      // them.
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
    // Leaving the screen drops any queued scroll step.
    stopAutoScroll();
    return true;
  }

  @Override
  public int getDefaultHeight()
  {
    // Also stored in bodyHeight as a side effect.
    this.bodyHeight = scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_EC_BODY_HEIGHT));
    return this.bodyHeight;
  }

  /**
   * Fires up to three events: a card-level CLICK_TRACKING with asset name "*", then CLICK_TRACKING
   * and CLICK for the tapped image. The image-level pair fires only when the row holds a
   * CardImageView. Setting userClicked keeps a prior swipe in force on the next attach and marks
   * the impression as engaged.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    boolean defaultForceSend = false;
    this.userClicked = true;
    boolean firstClickTracking;
    if (!this.trackedEvents.contains(AdEventType.CLICK_TRACKING.toString()))
      firstClickTracking = true;
    else
      firstClickTracking = false;
    if (firstClickTracking)
      this.trackedEvents.add(AdEventType.CLICK_TRACKING.toString());
    TrackingEvent.TrackingPayload cardClickPayload = new TrackingEvent.TrackingPayload();
    cardClickPayload.adModel = this.adModel;
    cardClickPayload.priority = this.priority;
    cardClickPayload.impressionId = this.impressionId;
    // "*" marks this event as for the whole card rather than one image.
    cardClickPayload.assetName = "*";
    cardClickPayload.ready = isReady();
    cardClickPayload.renderKey = getTrackingKey();
    cardClickPayload.firstFire = firstClickTracking;
    // Sent the first time, and again later only if the model marks click tracking repeatable.
    cardClickPayload.shouldSend = ((firstClickTracking) || (this.adModel.isRepeatable(AdEventType.CLICK_TRACKING)));
    cardClickPayload.event = AdEventType.CLICK_TRACKING;
    AdManager2.getInstance(this.context).track(getTrackingKey(), cardClickPayload);
    // 2000 is the image id that bind gives to each row; 10004 is looked up when that id is not
    // found.
    CardImageView imageView = (CardImageView)view.findViewById(2000);
    if (imageView == null)
      imageView = (CardImageView)view.findViewById(10004);
    if (imageView != null)
    {
      cardClickPayload.creativeId = imageView.creativeId;
      boolean firstItemClickTracking;
      // Keyed by image title, so each image gets its own first-fire state for click tracking.
      if (!this.trackedEvents.contains(imageView.title + "_" + AdEventType.CLICK_TRACKING.toString()))
        firstItemClickTracking = true;
      else
        firstItemClickTracking = false;
      if (firstItemClickTracking)
        this.trackedEvents.add(imageView.title + "_" + AdEventType.CLICK_TRACKING.toString());
      TrackingEvent.TrackingPayload itemClickTrackingPayload = new TrackingEvent.TrackingPayload();
      itemClickTrackingPayload.adModel = this.adModel;
      itemClickTrackingPayload.priority = this.priority;
      itemClickTrackingPayload.impressionId = this.impressionId;
      itemClickTrackingPayload.ready = isReady();
      itemClickTrackingPayload.assetName = imageView.title;
      itemClickTrackingPayload.renderKey = getTrackingKey();
      itemClickTrackingPayload.firstFire = firstItemClickTracking;
      itemClickTrackingPayload.shouldSend = ((firstItemClickTracking) || (this.adModel.isRepeatable(AdEventType.CLICK_TRACKING)));
      itemClickTrackingPayload.event = AdEventType.CLICK_TRACKING;
      itemClickTrackingPayload.creativeId = imageView.creativeId;
      AdManager2.getInstance(this.context).track(getTrackingKey(), itemClickTrackingPayload);
      boolean firstItemClick;
      // A separate key, so the CLICK event has its own first-fire state per image, apart from
      // click tracking.
      if (!this.trackedEvents.contains(imageView.title + "_" + AdEventType.CLICK.toString()))
        firstItemClick = true;
      else
        firstItemClick = false;
      if (firstItemClick)
        this.trackedEvents.add(imageView.title + "_" + AdEventType.CLICK.toString());
      TrackingEvent.TrackingPayload itemClickPayload = new TrackingEvent.TrackingPayload();
      itemClickPayload.adModel = this.adModel;
      itemClickPayload.priority = this.priority;
      itemClickPayload.impressionId = this.impressionId;
      itemClickPayload.ready = isReady();
      itemClickPayload.assetName = imageView.title;
      itemClickPayload.renderKey = getTrackingKey();
      itemClickPayload.firstFire = firstItemClick;
      // defaultForceSend is false, so this has the same outcome as the click-tracking rule: first
      // time or repeatable.
      itemClickPayload.shouldSend = ((firstItemClick) || (this.adModel.isRepeatable(AdEventType.CLICK))) ? true : defaultForceSend;
      itemClickPayload.event = AdEventType.CLICK;
      itemClickPayload.creativeId = imageView.creativeId;
      AdManager2.getInstance(this.context).track(getTrackingKey(), itemClickPayload);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    float x = event.getX();
    float y = event.getY();
    // A tie between vertical and horizontal distance counts as horizontal.
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // The down position is the origin for the distance checks on later move events.
      this.touchStartX = x;
      this.touchStartY = y;
      break;
    case MotionEvent.ACTION_MOVE:
    {
      // a mostly horizontal drag past the list's threshold stops auto scrolling
      int dx = (int)(this.touchStartX - x);
      if ((Math.abs((int)(this.touchStartY - y)) <= Math.abs(dx)) && (this.listView.isBeyondTouchSlop(Math.abs(dx))))
      {
        this.userSwiped = true;
        stopAutoScroll();
      }
      break;
    }
    default:
      break;
    }
    // Returning false lets the list still handle the event, so dragging and item clicks keep
    // working.
    return false;
  }

  @Override
  protected RelativeLayout.LayoutParams createLayoutParams()
  {
    return getBodyLayoutParams();
  }

  /**
   * The spacer is added first and given id 10001, then the list gets id 6000. The ad icon and the
   * sponsor icon are created with those ids, so both views must exist before the icons.
   */
  protected void buildCards(RelativeLayout cardContainer)
  {
    this.visibleCount = getVisibleCount();
    this.spacerView = new View(this.context);
    this.spacerView.setLayoutParams(getBodyLayoutParams());
    this.spacerView.setId(10001);
    cardContainer.addView(this.spacerView);
    addShadows(cardContainer);
    // The adapter works out its image offsets and total width when it is built, from the current
    // assets and sizes.
    CarouselAdapter adapter = new CarouselAdapter(this.context, this.assets, this.adModel);
    this.listView = new CarouselListView(this.context);
    this.listView.setLayoutParams(getImageLayoutParams());
    this.listView.setId(6000);
    this.listView.setOnTouchListener(this);
    this.listView.setOnItemClickListener(this);
    // The list has no adapter yet, so the flag is only stored; setListAdapter below applies it
    // with the adapter's total width.
    this.listView.setAutoCenter(true);
    boolean snapEnabled = false;
    // Only slider cards snap, matching the longer transition the scroll step uses for them.
    if (this.adModel.getCardType() == CardType.CARD_ANIMATION_SLIDER)
      snapEnabled = true;
    this.listView.setSnapEnabled(snapEnabled);
    this.listView.setListAdapter(adapter);
    cardContainer.addView(this.listView);
    if (!this.hideAdIcon)
    {
      this.extraView = createAdIcon(false, 10001);
      if (this.extraView != null)
        cardContainer.addView(this.extraView);
    }
    if (!this.hideSponsorIcon)
    {
      // The last call in buildCards sizes the sponsor icon for the card width.
      this.adIconView = createSponsorIcon(this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W), this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H), this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG), false, 6000, false, false);
      if (this.adIconView != null)
        cardContainer.addView(this.adIconView);
    }
    updateSponsorIcon(this.cardWidth);
  }

  @Override
  protected void onRelayout(int suggestWidth)
  {
    // The pending step is dropped before the relayout and reposted after it if auto scrolling is
    // on, so no scroll runs against the old layout.
    this.handler.removeCallbacks(this.autoScrollRunnable);
    super.onRelayout(suggestWidth);
    // Widths may have changed, so the visible count and both sets of layout params are recomputed.
    this.visibleCount = getVisibleCount();
    this.spacerView.setLayoutParams(getBodyLayoutParams());
    this.listView.setLayoutParams(getImageLayoutParams());
    // notifyDataSetChanged makes the list call getView again, and bind then resizes each row.
    this.listView.refreshAdapter();
    if (this.autoScrolling)
      this.handler.postDelayed(this.autoScrollRunnable, (long)this.scrollInterval);
    // Uses the new suggested width, where buildCards used cardWidth.
    updateSponsorIcon(suggestWidth);
    relayoutViews();
  }

  private void startAutoScroll()
  {
    this.autoScrolling = true;
    // Removing first means that calling this twice still leaves only one queued step.
    this.handler.removeCallbacks(this.autoScrollRunnable);
    this.handler.postDelayed(this.autoScrollRunnable, (long)this.scrollInterval);
  }

  /**
   * Clears the flag as well as the queue, so onRelayout does not start scrolling again.
   */
  private void stopAutoScroll()
  {
    this.autoScrolling = false;
    this.handler.removeCallbacks(this.autoScrollRunnable);
  }

  private void sendImpressionEvent()
  {
    try
    {
      // The time since notifyShown set the start time.
      long duration = System.currentTimeMillis() - this.impressionStartTime;
      JSONArray subtotals = new JSONArray();
      // One {creative_name, count} entry per creative the adapter tracks, including creatives that
      // were never counted and so have zero.
      Iterator iterator = this.listView.getImpressionCounts().keySet().iterator();
      while (iterator.hasNext())
      {
        String creativeName = (String)iterator.next();
        JSONObject subtotal = new JSONObject();
        subtotal.put("creative_name", creativeName);
        subtotal.put("count", this.listView.getImpressionCounts().get(creativeName));
        subtotals.put(subtotal);
      }
      // Engaged if the user clicked or swiped during this impression.
      boolean engaged = this.userClicked || this.userSwiped;
      JSONObject params = new JSONObject();
      TrackingUtil.put(params, TrackingKey.ITEM_ID, Integer.valueOf(this.adModel.getItemId()));
      TrackingUtil.put(params, TrackingKey.CREATIVE_ID, Integer.valueOf(this.adModel.getCreativeId()));
      TrackingUtil.put(params, TrackingKey.DURATION, Long.valueOf(duration));
      TrackingUtil.put(params, TrackingKey.ENGAGED, Boolean.valueOf(engaged));
      TrackingUtil.put(params, TrackingKey.IMPRESSION_SUBTOTAL, subtotals);
      TrackingUtil.put(params, TrackingKey.TOKEN, this.placement);
      AdManager2.getInstance(this.context).sendEvent(AdEventType.toEventKey(AdEventType.CREATIVE_IMPRESSION), params);
      return;
    }
    catch (Exception e)
    {
      // Any Exception or Error is logged and the event is dropped, so hiding the card still goes
      // on to the reset.
      Logger.logError(e);
      return;
    }
    catch (Error error)
    {
      Logger.logError(error);
    }
  }

  private void resetImpressionState()
  {
    // -1 marks that no impression is running until notifyShown runs again.
    this.impressionStartTime = -1L;
    this.listView.resetImpressions();
  }

  /**
   * A row's image view, which carries what onItemClick reports: bind sets the title to the asset
   * key and creativeId to the creative name.
   */
  public class CardImageView extends ImageView
  {
    public ActionModel action = null;
    public String title = "";
    public String creativeId = "";
    public int padding = 20;

    public CardImageView(Context context, ActionModel action, String title, String creativeId)
    {
      super(context);
      this.action = action;
      this.title = title;
      this.creativeId = creativeId;
    }
  }

  /**
   * Turns the card type into the widths, in pixels, of the strips on each side of an image, used
   * alike by the adapter's offsets and by bind.
   */
  public class SwipeAnimationHelper
  {
    private CardType animationType;

    public SwipeAnimationHelper(CardType animationType)
    {
      this.animationType = animationType;
    }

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

  /**
   * Presents the assets as an endless list and keeps the pixel offsets used to count when each
   * image scrolls into view.
   */
  public class CarouselAdapter extends BaseAdapter
  {
    /**
     * Keyed by creative name and filled with zeros for every asset, so incrementCount always finds
     * an entry.
     */
    private Map<String, Integer> impressionCounts = null;
    /**
     * Keys are pixel offsets within one loop of the strip, and values are creative names.
     */
    private SparseArray<String> startOffsets = null;
    private SparseArray<String> endOffsets = null;
    /**
     * Width of one full loop: every image plus its strips and divider.
     */
    private int totalWidth = 0;
    private Context context;
    private List<Asset> items;
    private AdModel creative;
    private LayoutInflater inflater;

    public CarouselAdapter(Context context, ArrayList<Asset> items, AdModel adModel)
    {
      this.context = context;
      // Copied, so later changes to the list passed in do not change which rows the adapter shows.
      this.items = new ArrayList();
      if (items != null)
        this.items.addAll(items);
      this.creative = adModel;
      this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      CarouselView.SwipeAnimationHelper swipeHelper = new CarouselView.SwipeAnimationHelper(adModel.getCardType());
      // Both helper values are 1 only for the swipe card types and 0 otherwise, and here they are
      // used unscaled, as bind draws them.
      int leftStripWidth = swipeHelper.getSwipeFlag();
      int rightStripWidth = swipeHelper.getSwipeDirection();
      int dividerWidth = CarouselView.this.getPictureInterval();
      this.impressionCounts = new HashMap();
      this.startOffsets = new SparseArray();
      this.endOffsets = new SparseArray();
      // offsets at which each image enters (end) or leaves (start) the visible range
      Iterator iterator = CarouselView.this.assets.iterator();
      while (iterator.hasNext())
      {
        Asset asset = (Asset)iterator.next();
        this.impressionCounts.put(asset.getCreativeName(), Integer.valueOf(0));
        int width = CarouselView.this.calcBodyWidth(AssetKey.fromName(asset.getKey()));
        // Each image gets an entry offset 20 px past its left edge and an exit offset 20 px before
        // its right edge. For example, two 300 px images with no strips and a 2 px divider give
        // entries at 20 and 322, exits at 280 and 582, and totalWidth 604. Offsets are SparseArray
        // keys, so a later image at the same offset replaces the earlier name.
        this.endOffsets.put(leftStripWidth + this.totalWidth + 20, asset.getCreativeName());
        this.totalWidth = (width + (leftStripWidth + rightStripWidth + dividerWidth) + this.totalWidth);
        this.startOffsets.put(-rightStripWidth - dividerWidth + this.totalWidth - 20, asset.getCreativeName());
      }
    }

    @Override
    public int getCount()
    {
      // A nonempty list reports Integer.MAX_VALUE rows so it can scroll almost without end; an
      // empty one reports none.
      return this.items.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int position)
    {
      // Wraps by modulo: with 3 items, position 10 shows item 10 % 3 = 1.
      return this.items.get(position % this.items.size());
    }

    @Override
    public long getItemId(int position)
    {
      // Rows are identified by raw position, so repeats of the same image have different ids.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      CardViewHolder holder;
      // Rows are reused: a new holder is made only when there is no view to recycle, and bind runs
      // either way.
      if (convertView == null)
      {
        holder = new CardViewHolder(this.context);
        convertView = holder.createView(this.inflater);
        convertView.setTag(holder);
      }
      else
      {
        holder = (CardViewHolder)convertView.getTag();
      }
      holder.bind((Asset)getItem(position), this.creative, position);
      return convertView;
    }

    // counts the images whose offsets were crossed while scrolling between the offsets from and to
    public void trackRange(int from, int to)
    {
      // A jump from exactly 0 to exactly totalWidth is skipped. Going forward, it tests entry
      // offsets at the right edge of the view (layout width + position); going back, it tests exit
      // offsets at the left edge. All edges wrap into one loop. For example, with totalWidth 604
      // and layout width 300, a forward scroll from 0 to 50 gives edges 300 and 350, so the entry
      // at 322 is counted.
      if ((from != 0) || (to != this.totalWidth))
      {
        boolean forward = from < to;
        SparseArray<String> offsets;
        int lowerEdge;
        int upperEdge;
        if (forward)
        {
          offsets = this.endOffsets;
          lowerEdge = (CarouselView.this.getLayoutWidth() + from) % this.totalWidth;
          upperEdge = (CarouselView.this.getLayoutWidth() + to) % this.totalWidth;
        }
        else
        {
          offsets = this.startOffsets;
          lowerEdge = to % this.totalWidth;
          upperEdge = from % this.totalWidth;
        }
        for (int k = 0; k < offsets.size(); k++)
        {
          String creativeName = offsets.valueAt(k);
          int key = offsets.keyAt(k);
          // An offset counts if it lies strictly between the two edges, or if it equals the edge
          // the scroll ended on (upperEdge going forward, lowerEdge going back). So an offset is not
          // counted again from the position the scroll started at.
          if (((lowerEdge < key) && (key < upperEdge)) || (key == (forward ? upperEdge : lowerEdge)))
            incrementCount(creativeName);
        }
      }
    }

    /**
     * Counts images whose entry offset lies within the viewport at this offset, both ends
     * included. With totalWidth 604, layout width 300 and offset 0, the range is 0..300, so the
     * entry at 20 counts and the one at 322 does not.
     */
    public void trackPosition(int offset)
    {
      // Without any width there is nothing to count, and the int modulo below would throw on zero.
      if (this.totalWidth == 0)
        return;
      int lowerEdge = offset % this.totalWidth;
      int upperEdge = (CarouselView.this.getLayoutWidth() + offset) % this.totalWidth;
      for (int k = 0; k < this.endOffsets.size(); k++)
      {
        String creativeName = this.endOffsets.valueAt(k);
        int key = this.endOffsets.keyAt(k);
        if ((lowerEdge <= key) && (key <= upperEdge))
          incrementCount(creativeName);
      }
    }

    public int getTotalWidth()
    {
      return this.totalWidth;
    }

    /**
     * Each tracked name is set back to zero rather than removed, so incrementCount can still find
     * it.
     */
    public void resetCounts()
    {
      Iterator iterator = CarouselView.this.assets.iterator();
      while (iterator.hasNext())
        this.impressionCounts.put(((Asset)iterator.next()).getCreativeName(), Integer.valueOf(0));
    }

    /**
     * Returns the live map rather than a copy, so sendImpressionEvent must read it before
     * resetCounts sets it back to zero.
     */
    public Map<String, Integer> getImpressionCounts()
    {
      return this.impressionCounts;
    }

    private void incrementCount(String creativeName)
    {
      // creativeName must be one put in the map by the constructor. Any other name has no count to
      // unbox.
      int count = this.impressionCounts.get(creativeName).intValue() + 1;
      this.impressionCounts.put(creativeName, Integer.valueOf(count));
    }

    /**
     * Holds one row's container. bind fills it again for whichever asset the recycled row now
     * shows.
     */
    class CardViewHolder
    {
      private CarouselView.CardImageView imageView;
      private RelativeLayout container = null;
      private Context context;

      public CardViewHolder(Context context)
      {
        this.context = context;
      }

      /**
       * The container starts out empty; children are added only in bind.
       */
      public View createView(LayoutInflater inflater)
      {
        try
        {
          this.container = new RelativeLayout(this.context);
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          this.container.setLayoutParams(params);
          this.container.setBackgroundColor(Color.parseColor("#4d4d4d"));
        }
        catch (Exception e)
        {
          Logger.logError(e);
        }
        return this.container;
      }

      public void bind(Asset asset, AdModel adModel, int position)
      {
        // Removes the children of the asset the row showed before it was recycled.
        this.container.removeAllViews();
        int imageWidth = CarouselView.this.calcBodyWidth(AssetKey.fromName(asset.getKey()));
        int imageHeight = CarouselView.this.calcBodyHeight(AssetKey.fromName(asset.getKey()));
        CarouselView.SwipeAnimationHelper swipeHelper = new CarouselView.SwipeAnimationHelper(adModel.getCardType());
        int leftStripWidth = swipeHelper.getSwipeFlag();
        int rightStripWidth = swipeHelper.getSwipeDirection();
        int dividerWidth = CarouselView.this.getPictureInterval();
        // The layout is a left strip (1000), the image (2000), a right strip (3000), then an
        // optional white divider. Each one is placed RIGHT_OF the one before.
        RelativeLayout.LayoutParams leftStripParams = new RelativeLayout.LayoutParams(leftStripWidth, imageHeight);
        leftStripParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        View leftStrip = new View(CarouselView.CarouselAdapter.this.context);
        leftStrip.setLayoutParams(leftStripParams);
        leftStrip.setBackgroundColor(Color.parseColor("#4d4d4d"));
        leftStrip.setId(1000);
        this.container.addView(leftStrip);
        // onItemClick later finds this view by id 2000 and reports its title and creativeId.
        this.imageView = new CarouselView.CardImageView(CarouselView.CarouselAdapter.this.context, adModel.getAction(), asset.getKey(), asset.getCreativeName());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageParams.addRule(RelativeLayout.RIGHT_OF, 1000);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView.setLayoutParams(imageParams);
        this.imageView.setBackgroundColor(Color.parseColor("#4d4d4d"));
        this.imageView.setId(2000);
        CarouselView.this.loadImage(AssetKey.fromName(asset.getKey()), this.imageView);
        this.container.addView(this.imageView);
        RelativeLayout.LayoutParams rightStripParams = new RelativeLayout.LayoutParams(rightStripWidth, imageHeight);
        rightStripParams.addRule(RelativeLayout.RIGHT_OF, 2000);
        View rightStrip = new View(CarouselView.CarouselAdapter.this.context);
        rightStrip.setLayoutParams(rightStripParams);
        rightStrip.setBackgroundColor(Color.parseColor("#4d4d4d"));
        rightStrip.setId(3000);
        this.container.addView(rightStrip);
        // The divider is added only when the picture interval is positive, matching the width the
        // adapter counts for it.
        if (dividerWidth > 0)
        {
          RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(dividerWidth, imageHeight);
          dividerParams.addRule(RelativeLayout.RIGHT_OF, 3000);
          View divider = new View(CarouselView.CarouselAdapter.this.context);
          divider.setLayoutParams(dividerParams);
          divider.setBackgroundColor(Color.WHITE);
          this.container.addView(divider);
        }
      }
    }
  }

  public class CarouselListView extends HorizontalListView
  {
    /**
     * Kept as a CarouselAdapter so scroll and impression calls can reach the tracking methods.
     */
    private CarouselView.CarouselAdapter adapter;
    private boolean autoCenter = false;

    @Override
    public void setAdapter(Adapter adapter) {
      // Sends a plain setAdapter through the same path, so the typed adapter field is always set.
      setListAdapter((ListAdapter)adapter);
    }

    public CarouselListView(Context context)
    {
      super(context);
    }

    @Override
    protected void onCardScrolled(int to, int from)
    {
      // The scroll is passed on to the adapter for counting; before an adapter is set it is
      // ignored.
      if (this.adapter != null)
        this.adapter.trackRange(from, to);
    }

    @Override
    public void setListAdapter(ListAdapter adapter)
    {
      super.setListAdapter(adapter);
      // Any adapter other than a CarouselAdapter makes this cast throw.
      this.adapter = ((CarouselView.CarouselAdapter)adapter);
      // Auto-centering is applied again with the new adapter's total width, using the flag
      // setAutoCenter stored.
      applyAutoCenter(this.autoCenter, this.adapter.getTotalWidth());
    }

    public void setAutoCenter(boolean autoCenter)
    {
      this.autoCenter = autoCenter;
      // Before an adapter exists only the flag is kept; setListAdapter applies it later.
      if (this.adapter != null)
        applyAutoCenter(autoCenter, this.adapter.getTotalWidth());
    }

    public void reportImpressions()
    {
      // scrollOffset is the list's current position, counted as in trackPosition.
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
      // Returns null while there is no adapter.
      return this.adapter != null ? this.adapter.getImpressionCounts() : null;
    }

    public void refreshAdapter()
    {
      // Used by onRelayout so that each row is bound again at the new size.
      if (this.adapter != null)
        this.adapter.notifyDataSetChanged();
    }
  }
}
