/*
 * Shows the episode numbers from the "episodes" list inside the "map" extra in a 5-column grid.
 * The number matching the int extra "episode" (default 1) is highlighted. Tapping a number
 * finishes with RESULT_OK and the chosen number as a String extra "episode". Tapping the
 * background or pressing back finishes without setting a result, and every exit uses the same
 * close animation.
 */
package io.cynoto.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import zentaria.hi.wifi.R;

import io.cynoto.viewbuilder.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpisodeActivity extends Activity implements View.OnClickListener {
    private NoScrollGridView grid_episode;
    private List<BesTVInfo.Episodes> episodes;
    private LinearLayout layout_main_episode;
    private int episode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_episode);
        episodes = new ArrayList<BesTVInfo.Episodes>();
        // initView binds the adapter while episodes is still empty. The list is filled below in
        // this same onCreate, before the grid's first layout, and the adapter reads that same list
        // object.
        initView();

        episode = getIntent().getIntExtra("episode",1);
        // Expects "map" to be a HashMap whose "episodes" key holds a List of BesTVInfo.Episodes;
        // any other shape fails here with a cast or null error.
        episodes.addAll((List<BesTVInfo.Episodes>)((HashMap)getIntent().getSerializableExtra("map")).get("episodes"));
    }

    private void initView(){
        grid_episode = (NoScrollGridView)findViewById(R.id.grid_episode);
        findViewById(R.id.layout_main_episode).setOnClickListener(this);

        grid_episode.setNumColumns(5);

        int horiSpace = (int) getResources().getDimension(R.dimen.index_grid_image_hori_space);
        grid_episode.setHorizontalSpacing(horiSpace);
        GridViewAdapter adapter = new GridViewAdapter();
        grid_episode.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_main_episode:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
        }
    }

    class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return episodes.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused.
            View view = View.inflate(EpisodeActivity.this, R.layout.layout_video_episode_item, null);
            RadioButton label = (RadioButton) view.findViewById(R.id.label);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.main);
            label.setText("" + episodes.get(position).num);

            // Both sides are compared as strings, so an int episode of 3 matches num 3 because "3"
            // equals "3", whatever type num has.
            if (("" + episode).equals("" + episodes.get(position).num)) {
                label.setTextColor(getResources().getColor(R.color.white_pure));
                label.setBackgroundResource(R.drawable.icon_episode_selected);
            } else {
                label.setTextColor(getResources().getColor(R.color.title_bartint));
                label.setBackgroundResource(R.drawable.icon_episode_default);
            }


            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result is sent as a String, while the incoming extra was read as an int.
                    intent.putExtra("episode","" + episodes.get(position).num);
                    setResult(RESULT_OK,intent);
                    finish();
                    overridePendingTransition(0, R.anim.activity_close);
                }
            });
            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back is consumed and closes the activity with the close animation instead of the default
        // transition; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0, R.anim.activity_close);

        }else{
            handled = super.onKeyDown(keyCode, event);
            return  handled;

        }
        return handled;
    }
}
