/*
 * The view owns a ViewPager and its own copy of the banner list. setImageResources refills that
 * copy and installs a fresh CycleAdapter, which builds one clickable ImageView per page and leaves
 * image loading to the listener. startImageCycle and pushImageCycle switch a flag and add or
 * remove one self-reposting runnable that advances the pager.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import io.cynoto.video.VideoBesTVCategory;

/**
 * A banner that cycles through images: each page asks the listener to display its image (the
 * banner's icon, else images.img4) and reports clicks with the banner and its position.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_INTERVAL = 4000;

    private final ViewPager viewPager;
    /**
     * Filled only by setImageResources; the caller's list is copied, so later changes to it do not
     * reach the pages.
     */
    private final ArrayList<VideoBesTVCategory.Module1> infos = new ArrayList<VideoBesTVCategory.Module1>();
    private ImageCycleViewListener listener;
    private boolean cycling = false;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With fewer than two banners the page stays put but the timer keeps running. Example:
            // with 4 banners and page 3 current, the pager moves to page 0.
            if (cycling && infos.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % infos.size(), true);
            }
            // Stops reposting once cycling has been cleared.
            if (cycling) {
                postDelayed(this, CYCLE_INTERVAL);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(ArrayList<VideoBesTVCategory.Module1> list, ImageCycleViewListener listener) {
        this.listener = listener;
        infos.clear();
        if (list != null) {
            infos.addAll(list);
        }
        // A new adapter each time makes the pager rebuild every page from the refreshed list; the
        // listener is stored first because pages read it when they are built.
        viewPager.setAdapter(new CycleAdapter());
    }

    public void startImageCycle() {
        cycling = true;
        // Removing first keeps repeated starts from queueing several runnables.
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, CYCLE_INTERVAL);
    }

    public void pushImageCycle() {
        cycling = false;
        removeCallbacks(cycleTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops cycling so no tick runs against a detached view; startImageCycle must be called
        // again after reattaching.
        pushImageCycle();
        super.onDetachedFromWindow();
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final VideoBesTVCategory.Module1 info = infos.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The click reports the banner and position captured when the page was built.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(info, position, v);
                    }
                }
            });
            container.addView(imageView);
            // Without a listener or a banner, the page stays an empty ImageView.
            if (listener != null && info != null) {
                String url = info.icon;
                // A null or empty icon falls back to images.img4 when images exists; otherwise the
                // listener may receive null or an empty string.
                if ((url == null || url.length() == 0) && info.images != null) {
                    url = info.images.img4;
                }
                listener.displayImage(url, imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the ImageView itself, matching isViewFromObject.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(VideoBesTVCategory.Module1 info, int position, View imageView);
    }
}
