/*
 * A carousel card whose timed scroll step waits the display time plus the transition time. It
 * feeds the card width, read from the size config, into the base class wherever the base class
 * reads the visible count.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;

public class BrandCarouselView extends CarouselView
{
  public BrandCarouselView(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener)
  {
    super(context, adType, model, listener);
    this.cardWidth = this.sizeConfig.getSize(SizeConfig.SizeKey.CARD_BD_W);
  }

  @Override
  protected int getVisibleCount()
  {
    // buildCards and onRelayout read this value into visibleCount, which each timed step passes to
    // the list's scrollBy.
    return this.cardWidth;
  }

  @Override
  protected float getScrollInterval()
  {
    // With the default times this is 3000 + 500 = 3500 ms between steps.
    return (float)this.displayTime + (float)this.transitionTime;
  }

  public static class CarouselFactory
    implements AdViewEvents
  {
    @Override
    public AdBaseView create(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener)
    {
      // Each call returns a new BrandCarouselView built from the given arguments.
      return new BrandCarouselView(context, adType, model, listener);
    }
  }
}
