/*
 * Binds category entries into grid cells whose content depends on numColumns: with 3,
 * BesTVProgram.Categorie entries with labels; with 2, VideoBesTVCategory.Items with labels; with
 * 1, Categorie entries shown as images only. Tapping a cell starts BesTVProgramListActivity with a
 * title, the entry's cid and an is_sport flag that is true only in the single-column case.
 * getCount can cap how many entries are shown, and getView sizes the icon from dimension resources
 * for the column count before loading or clearing its image. The list is kept by reference, so
 * changes the caller makes appear after notifyDataSetChanged.
 */
package io.cynoto.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.Utils;

import java.util.List;

/**
 * T is not checked; getView casts each element to the type that matches numColumns, so passing the
 * wrong element type throws ClassCastException when a cell is bound.
 */
public class BesVarietyAdapter<T> extends BaseAdapter {
    private List<T> list;
    private Context context;
    /**
     * Overwritten on every getView call from the column count, so these fields only ever hold the
     * most recent size.
     */
    int width = 0;
    int height = 0;
    /**
     * Optional cap on the number of cells; zero or a negative value means no cap.
     */
    private int defaultSize;
    private int numColumns;

    public BesVarietyAdapter(List<T> list, Context context, int defaultSize, int numColumns) {
        this.list = list;
        this.context = context;
        this.defaultSize = defaultSize;
        this.numColumns = numColumns;
    }

    @Override
    public int getCount() {
        // Example: defaultSize 6 with 10 entries gives 6 cells; defaultSize 6 with 4 entries, or
        // defaultSize 0, gives the list size.
        return defaultSize > 0 && defaultSize < list.size() ? defaultSize : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View contentview, ViewGroup parent) {
        Viewhodler holder = null;

        // Any column count other than 3 or 2 uses the one-column dimensions.
        if (numColumns == 3) {
            width = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_width_three_column);
            height = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_height_three_column);
        } else if (numColumns == 2) {
            width = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_width);
            height = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_height);
        } else {
            width = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_width_one_column);
            height = (int) context.getResources().getDimension(
                    R.dimen.index_picture_variety_height_one_column);
        }

        if (contentview == null) {
            holder = new Viewhodler();
            contentview = View.inflate(context,
                    R.layout.layout_video_grid_item, null);
            holder.label = (TextView) contentview.findViewById(R.id.label);
            holder.icon = (ImageView) contentview.findViewById(R.id.icon);
            holder.main = (LinearLayout) contentview.findViewById(R.id.main);
            contentview.setTag(holder);
        } else {
            holder = (Viewhodler) contentview.getTag();
        }

        // Positions past the end of the list get the blank cell set up in the final else.
        if (list != null && list.size() > postion) {
            String labelText = null;
            String iconUrl = null;
            // For column counts other than 1, 2 or 3, labelText and iconUrl stay null, so the cell
            // shows an empty label and no image.
            if (numColumns == 3) {
                final BesTVProgram.Categorie categorie = (BesTVProgram.Categorie) list.get(postion);
                // The label falls back to name when nick_name is empty, and the title extra below
                // follows the same rule.
                if (Utils.isNull(categorie.nick_name)) {
                    labelText = categorie.name;
                } else {
                    labelText = categorie.nick_name;
                }
                iconUrl = categorie.icon;
                // The listener is set again on each bind so that a recycled cell opens its current
                // entry, not the one it showed before.
                holder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BesTVProgramListActivity.class);
                        intent.putExtra("is_sport", false);
                        intent.putExtra("title", Utils.isNull(categorie.nick_name)?categorie.name:categorie.nick_name);
                        intent.putExtra("cid", categorie.cid);
                        context.startActivity(intent);
                    }
                });
            } else if (numColumns == 2) {
                final VideoBesTVCategory.Items variety = (VideoBesTVCategory.Items) list.get(postion);
                if (Utils.isNull(variety.nick_name)) {
                    labelText = variety.name;
                } else {
                    labelText = variety.nick_name;
                }
                iconUrl = variety.icon;
                holder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BesTVProgramListActivity.class);
                        intent.putExtra("is_sport", false);
                        intent.putExtra("title", Utils.isNull(variety.nick_name)?variety.name:variety.nick_name);
                        intent.putExtra("cid", variety.cid);
                        context.startActivity(intent);
                    }
                });
            } else if (numColumns == 1) {
                // Sport categories: image only, opens the list in sport mode
                holder.label.setVisibility(View.GONE);
                final BesTVProgram.Categorie categorie = (BesTVProgram.Categorie) list.get(postion);
                iconUrl = categorie.icon;
                holder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BesTVProgramListActivity.class);
                        intent.putExtra("is_sport", true);
                        intent.putExtra("title", Utils.isNull(categorie.nick_name)?categorie.name:categorie.nick_name);
                        intent.putExtra("cid", categorie.cid);
                        context.startActivity(intent);
                    }
                });
            }
            // The icon gets the fixed size computed above and is centred horizontally in its cell.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, height);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(params);
            // The loading placeholder is shown by default and is replaced with a transparent
            // background only when there is a URL to load.
            holder.icon.setBackgroundResource(R.drawable.loading);
            if (!TextUtils.isEmpty(iconUrl)) {
                holder.icon.setBackgroundResource(R.color.transparent);
                ImageUtils.displayImage(iconUrl, holder.icon,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view,
                                        loadedImage);
                                // FIT_XY is applied only after a load completes, stretching the
                                // bitmap to the fixed icon size.
                                if (!TextUtils.isEmpty(imageUri)) {
                                    ((ImageView) view)
                                            .setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                            }
                        });
            } else {
                // Cancels any pending load on this recycled ImageView so an earlier entry's image
                // cannot appear, then clears the image and leaves the loading background visible.
                ImageLoader.getInstance().cancelDisplayTask(holder.icon);
                holder.icon.setImageDrawable(null);
            }

            // An empty label clears the TextView's text.
            if (!TextUtils.isEmpty(labelText)) {
                holder.label.setText(labelText);
            } else {
                holder.label.setText("");
            }

        } else {
            // Blank cell: transparent image and background, empty label and no click action.
            holder.icon.setBackgroundResource(R.drawable.transparent);
            holder.icon.setImageResource(R.drawable.transparent);
            holder.label.setText("");
            holder.main.setOnClickListener(null);
        }
        return contentview;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so entries have to be read from the list that was passed in, not
        // through the adapter.
        return null;
    }

    class Viewhodler {
        TextView label;
        ImageView icon;
        LinearLayout main;
    }

}
