/*
 * Shows one image cell per drawable resource id in the given list. Each cell is inflated once, its
 * image is set, and it is kept in a cache keyed by position; later requests for that position
 * return the cached view. The count is fixed when the adapter is built.
 */
package io.cynoto.ui.activity.input;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.CommentActivity;

import java.util.List;

public class PicEmotionPageGridAdapter extends BaseAdapter{

    private CommentActivity activity;

    private List<Integer> emotionList;

   private SparseArray<View> viewCache=new SparseArray<View>();

   private int count;

    PicEmotionPageGridAdapter(List<Integer> emotionList,CommentActivity activity) {
       this.emotionList=emotionList;
       this.activity=activity;
       // The size is captured once, so later changes to the list do not change getCount.
       count=emotionList.size();
   }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A cached cell is returned whatever convertView holds, so each position is inflated at
        // most once while this adapter lives.
        if(viewCache.get(position)!=null){
            view=viewCache.get(position);
        }else{
            view = (RelativeLayout) View.inflate(activity, R.layout.pic_emotion_page_grid_item, null);
            int emotion=emotionList.get(position);
            ImageView img=(ImageView)view.findViewById(R.id.emotion_pic);
            img.setImageResource(emotion);
            viewCache.put(position, view);
        }
        return view;
    }
}
