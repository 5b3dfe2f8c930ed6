/*
 * Builds one GridView page on demand from each inner list it holds. setResource swaps the lists,
 * and because getItemPosition always answers POSITION_NONE, every live page is dropped and rebuilt
 * from the new data. The page object is the grid itself, so isViewFromObject compares by identity
 * and destroyItem removes it by cast.
 */
package io.cynoto.ui.activity.input;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import io.cynoto.ui.activity.base.CommentActivity;

import java.util.List;

/**
 * One page of picture emotions per list: each page is a grid over PicEmotionPageGridAdapter, and a
 * tapped emotion goes to the activity's inputPicEmotion with its drawable id.
 */
public class PicEmotionPageAdapter extends PagerAdapter {

    /**
     * Six emotions per grid row.
     */
    private static final int COLUMNS = 6;

    private List<List<Integer>> emotionLists;
    private CommentActivity activity;

    public PicEmotionPageAdapter(List<List<Integer>> emotionLists, CommentActivity activity) {
        this.emotionLists = emotionLists;
        this.activity = activity;
    }

    public void setResource(List<List<Integer>> emotionLists) {
        this.emotionLists = emotionLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than a crash.
        return emotionLists == null ? 0 : emotionLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<Integer> emotions = emotionLists.get(position);
        GridView grid = new GridView(activity);
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new PicEmotionPageGridAdapter(emotions, activity));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same list handed to the grid adapter, so a tap on cell 3 sends
                // emotions.get(3).
                activity.inputPicEmotion(emotions.get(pos));
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
