/*
 * Picks one entrance animation at random from those allowed by the bitmask that
 * MplusManager.getAnimation returns, and plays it on an ad view. playRandomAnimation first checks
 * the global switch, then has loadAnimations build the allowed list once into a static cache, and
 * then dispatches to one of five players. The rotate, fade and enlarge players start multi-step
 * chains that are driven by listeners, while the run-in and fall-down players each use a single
 * SlideAnimation.
 */
package cn.com.qualezo.sdk.show.animations;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import cn.com.qualezo.sdk.util.MplusManager;

import java.util.ArrayList;

public class MplusAnimationManager
{
  /**
   * Each kind is a separate bit, so all five together make 31, and a configured mask can turn on
   * any subset of them.
   */
  public static final int FALLDOWN_ANIMATION = 4;
  public static final int ROTATE_3D_ANIMATION = 1;
  public static final int RUNIN_ANIMATION = 2;
  public static final int FADEIN_ANIMATION = 8;
  public static final int ENLARGEMENT_ANIMATION = 16;
  /**
   * Shared across calls; the list is built on first use and never rebuilt, so a mask that changes
   * after that point has no effect here.
   */
  private static ArrayList mAnimations;
  public static final int ANY_ANIMATION = 0;
	
  static void loadAnimations()
  {
    if (mAnimations == null)
    {
      mAnimations = new ArrayList();
      // Example: a mask of 10 sets bits 2 and 8, which gives a list of RUNIN followed by FADEIN.
      int animation = MplusManager.getAnimation();
      // No configured bitmask means every animation is allowed
      if (animation <= 0)
        animation = 31;
      if ((animation & ROTATE_3D_ANIMATION) > 0)
        mAnimations.add(Integer.valueOf(ROTATE_3D_ANIMATION));
      if ((animation & RUNIN_ANIMATION) > 0)
        mAnimations.add(Integer.valueOf(RUNIN_ANIMATION));
      if ((animation & FALLDOWN_ANIMATION) > 0)
        mAnimations.add(Integer.valueOf(FALLDOWN_ANIMATION));
      if ((animation & FADEIN_ANIMATION) > 0)
        mAnimations.add(Integer.valueOf(FADEIN_ANIMATION));
      if ((animation & ENLARGEMENT_ANIMATION) > 0)
        mAnimations.add(Integer.valueOf(ENLARGEMENT_ANIMATION));
    }
  }

  public static void playRandomAnimation(View adView)
  {
    if (!MplusManager.isOpenAnimation())
      return;
    loadAnimations();
    if (mAnimations.size() == 0)
      return;
    // Scales a random double to the range 0 to 9999, truncates it and wraps it by the list size.
    // With two entries, 0.37215 becomes 3721, and 3721 % 2 picks index 1.
    int index = (int)(Math.random() * 10000.0D) % mAnimations.size();
    switch (((Integer)mAnimations.get(index)).intValue())
    {
    case ROTATE_3D_ANIMATION:
      playRotate3d(adView);
      break;
    case RUNIN_ANIMATION:
      playRunIn(adView);
      break;
    case FALLDOWN_ANIMATION:
      playFallDown(adView);
      break;
    case FADEIN_ANIMATION:
      playFadeIn(adView);
      break;
    case ENLARGEMENT_ANIMATION:
      playEnlarge(adView);
    }
  }

  static void playRotate3d(View adView)
  {
    float centerX;
    // Before layout the width is 0, so the pivot falls back to half the screen width; the height
    // has no such fallback.
    if (adView.getWidth() != 0)
    {
      centerX = adView.getWidth() / 2.0F;
    }
    else
    {
      DisplayMetrics disp = adView.getContext().getResources().getDisplayMetrics();
      float screenWidth = disp.widthPixels;
      centerX = screenWidth / 2.0F;
    }
    float centerY = adView.getHeight() / 2.0F;
    float depthZ = 310.0F;
    float duration = 750.0F;
    float toDegree = 90.0F;

    // Rotates from 0 to 90 degrees while receding by 310 units, which leaves the view edge-on;
    // RotateEndListener then posts the return half.
    Rotate3dAnimation rotation = new Rotate3dAnimation(0.0F, toDegree, centerX, centerY, depthZ, true);
    rotation.setDuration((int)duration);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new AccelerateInterpolator());
    rotation.setAnimationListener(new RotateEndListener(adView, centerX, centerY));
    adView.startAnimation(rotation);
  }

  static void playRunIn(View adView)
  {
    try
    {
      int totalWidth;
      if (adView.getWidth() != 0)
      {
        totalWidth = adView.getWidth();
      }
      else
      {
        DisplayMetrics disp = adView.getContext().getResources().getDisplayMetrics();
        float screenWidth = disp.widthPixels;
        totalWidth = (int)screenWidth;
      }

      // The view enters from one full width to the side, overshoots to -60, 50, -40 and 30 pixels,
      // and comes to rest at 0 over 1500 ms.
      SlideAnimation slide = new SlideAnimation(Orientation2.EHorizontal, new int[] { totalWidth, -60, 50, -40, 30, 0 });
      slide.setDuration(1500L);
      slide.setFillAfter(true);
      slide.setInterpolator(new AccelerateInterpolator());
      adView.startAnimation(slide);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static void playFallDown(View adView)
  {
    try
    {
      int totalHeight = 0;
      if (adView.getHeight() != 0)
      {
        totalHeight = adView.getHeight();
      }
      else
      {
        DisplayMetrics disp = adView.getContext().getResources().getDisplayMetrics();
        // A view that has not been measured gets a height of 3/20 of the screen width, for example
        // 162 pixels on a screen 1080 pixels wide.
        float defaultHeight = disp.widthPixels * 3.0F / 20.0F;
        totalHeight = (int)defaultHeight;
      }
      // Starts offset by -totalHeight, then bounces through 40, -30, 20 and -10 before resting at 0.
      SlideAnimation slide = new SlideAnimation(Orientation2.EVertical, new int[] { -totalHeight, 40, -30, 20, -10, 0 });
      slide.setDuration(1500L);
      slide.setFillAfter(true);
      slide.setInterpolator(new AccelerateInterpolator());
      adView.startAnimation(slide);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static void playFadeIn(View adView)
  {
    AlphaAnimator animator = new AlphaAnimator(adView);
    animator.playAlpha();
  }

  static void playEnlarge(View adView)
  {
    ScaleAnimator animator = new ScaleAnimator(adView);
    animator.playScale();
  }
}
