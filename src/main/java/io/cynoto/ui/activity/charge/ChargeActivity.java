/*
 * Shows the exchange screen: the user's score, a link to the task list, a link opening the
 * Mobile.BALANCE page in a web view, and a grid of exchange options taken from the CallResult
 * passed as the "data" extra. On a first visit the "choose_charge" guide is shown: after the grid
 * is laid out, the screen rectangle of the cell the adapter picks is computed and handed to
 * NewGuiderUtils with the header view as anchor. handleProfile refreshes the score text when
 * profile data arrives.
 */
package io.cynoto.ui.activity.charge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.CallResult;
import io.cynoto.api.Mobile;
import io.cynoto.bean.Exchange;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.GuideManager;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.ui.adapter.ChargeGridViewAdapter;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NewGuiderUtils;

import java.io.Serializable;
import java.util.List;

public class ChargeActivity extends CommonActivity {
	TextView scoreTextView;
	private GridView chargeGridView;
	private ChargeGridViewAdapter chargeAdapter;
	private List<Exchange> resultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_charge);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The "data" extra must be a CallResult or the cast throws; without it resultList
			// stays null and the grid gets no adapter.
			Serializable serializable = bundle.getSerializable("data");
			if (serializable != null) {
				resultList = ((CallResult) serializable).getObjList();
			}
		}
		initTitle(getResText(R.string.charge_title));
		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		// Header view used as the guide's anchor; final so the posted Runnable can read it.
		final View auchorView = findViewById(R.id.numTitle);
		TextView unitTextView = (TextView) findViewById(R.id.unit1);
		unitTextView.setText(AppUtils.getScoreName());
		// score
		scoreTextView = (TextView) findViewById(R.id.score);
		if (Global.getUser() != null) {
			// Appending "" turns the score into a String, so setText does not take it as a
			// resource id.
			scoreTextView.setText(Global.getUser().getvScore() + "");
		}
		TextView earnScoreView = (TextView) findViewById(R.id.getScore);
		earnScoreView.setTag("兑换界面_赚" + AppUtils.getScoreName());
		earnScoreView.setText("赚" + AppUtils.getScoreName());
		earnScoreView.setOnClickListener(new BaseListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				openActivity(TaskListActivity.class);
			}
		});

		TextView chargeTextView = (TextView) findViewById(R.id.charge);
		chargeTextView.setTag("兑换界面_充值上网");
		chargeTextView.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent intent = new Intent(ChargeActivity.this, WebviewActivity.class);
				intent.putExtra("url", Mobile.BALANCE.getUrl());
				startActivity(intent);
			}
		});
		// GridView
		chargeGridView = (GridView) findViewById(R.id.gridView_charge);
		// No adapter is set for an empty or missing list, so chargeAdapter can stay null, which
		// the click handler checks.
		if (resultList != null && resultList.size() > 0) {
			chargeAdapter = new ChargeGridViewAdapter(ChargeActivity.this, resultList);
			chargeGridView.setAdapter(chargeAdapter);
		}
		chargeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(null != chargeAdapter){
					chargeAdapter.onItemClick(position);
				}
			}
		});
		
		//兑换引导流程
		if (GuideManager.instance.needShow("choose_charge")) {
			GuideManager.instance.show("choose_charge");
			//指示器位置
			chargeGridView.post(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Any failure here, including a null chargeAdapter, is caught and logged, and
					// the finger guide is then not set up.
					try{
					    final Rect gridViewRect = new Rect();
					    chargeGridView.getGlobalVisibleRect(gridViewRect);
					    final Rect auchorRect = new Rect();
					    auchorView.getGlobalVisibleRect(auchorRect);
					    int judgePosition = chargeAdapter.getJudgePosition();
					    // Builds the chosen cell's view and measures it with unspecified specs (0,
					    // 0) to get its natural height.
					    View view = chargeAdapter.getView(judgePosition, chargeGridView.getChildAt(judgePosition), chargeGridView);
						view.measure(0, 0);
						Rect fingerBound = new Rect();
						// Example: with 3 columns, position 4 gives row 1 and column 1.
						int judgeRow = judgePosition / chargeGridView.getNumColumns();
						int judgeColumn = judgePosition % chargeGridView.getNumColumns();
						// Cell width is the grid width minus the 15dp gaps between columns, split
						// evenly; with width 1000px, 3 columns and 15dp = 45px, each cell is (1000
						// - 90) / 3 = 303px, and column 1 starts at gridLeft + (45 + 303) =
						// gridLeft + 348.
						int itemWidth = (gridViewRect.width() - DensityUtils.dip2px(ChargeActivity.this, 15) * (chargeGridView.getNumColumns() - 1)) / chargeGridView.getNumColumns();
						fingerBound.left = gridViewRect.left + (DensityUtils.dip2px(ChargeActivity.this, 15) + itemWidth) * judgeColumn;
						fingerBound.right = fingerBound.left + itemWidth; 
						// Each row above adds one measured cell height plus a 15dp gap.
						fingerBound.top = gridViewRect.top + view.getMeasuredHeight() * judgeRow + DensityUtils.dip2px(ChargeActivity.this, 15) * judgeRow;
						fingerBound.bottom = fingerBound.top + view.getMeasuredHeight();
			  			// Passes the anchor view, the prompt text, the computed cell bounds and
			  			// the anchor's bottom edge on screen.
			  			NewGuiderUtils.getInstance().initFinger(ChargeActivity.this ,auchorView,"请选择足够积分\n兑换的上网时间",0,0,fingerBound,auchorRect.bottom);
					}catch(Exception e){
						L.e("ChargeActivity initView e = " + e.toString());
					}
				}
			});
		}
	}

	@Override
	public void handleProfile(Object obj) {
		// scoreTextView is null until initView has run, so updates arriving earlier are ignored.
		if (Global.getUser() != null && scoreTextView != null) {
			scoreTextView.setText(Global.getUser().getvScore() + "");
		}
	}

	@Override
	public void handleMsg(Message msg) {
		super.handleMsg(msg);
	}
}
