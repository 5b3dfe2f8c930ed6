/*
 * Shows a grid of exchange options, each row giving a day count, its score cost and, when
 * discounted, a corner badge; the list is shown with default.xml-free layouts inflated per row. A
 * tap routed through onItemClick stores the position and the Exchange, redraws the grid, then
 * builds a dialog whose text and buttons depend on two checks: whether the user's score covers the
 * cost, and whether their current net time has already ended. Confirming posts a charge request
 * carrying the chosen day count; on success the user is refreshed, a message shown, pushed
 * messages fetched and the activity finished. A short score instead offers a button that opens a
 * charge web page. getJudgePosition separately derives an index from the user's score.
 */
package io.cynoto.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.Mobile;
import io.cynoto.api.UICallback;
import io.cynoto.bean.Exchange;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.CornerView;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeGridViewAdapter extends BaseAdapter {

	/**
	 * Backing list; the constructor that takes a list reads its last element, so that list must be
	 * non-empty.
	 */
	private List<Exchange> exchangeList;
	private ViewHolder holder;
	BaseActivity activity;
	/**
	 * Index into exchangeList that dialogShow reads; set by onItemClick or by the list
	 * constructor.
	 */
	private int clickPosition;
	/**
	 * Exchange read by the confirm button through getChoosedExchange; kept in step with
	 * clickPosition.
	 */
	private Exchange choosedExchange;
	
	public Exchange getChoosedExchange() {
		return choosedExchange;
	}

	public ChargeGridViewAdapter(Context context) {
		// The cast requires the context to be a BaseActivity, otherwise a ClassCastException is
		// thrown here.
		this.activity = (BaseActivity) context;
	}
	
	public ChargeGridViewAdapter(Context context, List<Exchange> list) {
		this.activity = (BaseActivity) context;
		this.exchangeList = list;
		// Preselects the last entry; an empty list makes get(-1) throw.
		clickPosition = exchangeList.size() - 1;
		choosedExchange = exchangeList.get(exchangeList.size() - 1);
	}

	@Override
	public int getCount() {
		return exchangeList.size();
	}

	@Override
	public Object getItem(int position) {
		return exchangeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element's index, so equal entries report the same id.
		return exchangeList.indexOf(exchangeList.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Exchange exchange = exchangeList.get(position);
		// A recycled view without a tag is rebuilt, since its holder could not be recovered.
		if (convertView == null
				|| convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.layout = (ViewGroup) View.inflate(activity,
					R.layout.layout_gridview_charge_item, null);
			convertView = holder.layout;
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TextView itemDay = (TextView) holder.layout.findViewById(R.id.item_day);
		TextView itemPoint = (TextView) holder.layout.findViewById(R.id.item_point);
		CornerView itemCorner = (CornerView) holder.layout.findViewById(R.id.item_iconcorner);
		ImageView itemChoosed = (ImageView) holder.layout.findViewById(R.id.item_choosed);
		
		itemDay.setText(exchange.getDay() + "");
		// Shows the cost in parentheses, followed by the score name from AppUtils.
		itemPoint.setText("(需要" + exchange.getScore() + AppUtils.getScoreName() + ")");
		
		// The corner badge appears only for a positive discount; otherwise it is removed from
		// layout with GONE.
		if (exchange.getDiscount() > 0) {
			itemCorner.setVisibility(View.VISIBLE);
			itemCorner.setType("mtrapezoid");
			itemCorner.setColor("#ffa633");
			itemCorner.setText(exchange.getDiscount() + activity.getText(R.string.dialog_exchange_price).toString());
			itemCorner.setFocusable(false);
		} else {
			itemCorner.setVisibility(View.GONE);
		}
		
		itemChoosed.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	/**
	 * clickPosition must be set before dialogShow, which reads it to build the message and choose
	 * the buttons.
	 */
	public void onItemClick(int position) {
		choosedExchange = exchangeList.get(position);
		clickPosition = position;
		notifyDataSetChanged();
		dialogShow();
	}
	
	/**
	 * Returns the index just before the first entry the user cannot afford, floored at 0; a null
	 * or empty list gives 0. With scores 100, 200, 300: a score of 250 stops at index 2 and
	 * returns 1, 350 runs past the end to 3 and returns 2, and 50 stops at 0 and stays 0.
	 */
	public int getJudgePosition() {
		int userScore = Global.getUser().getvScore();
		int judgePosition = 0;
		if (exchangeList != null && exchangeList.size() > 0) {
			for (int i = 0; i < exchangeList.size(); i++) {
				Exchange exchange = exchangeList.get(i);
				// On the last entry the loop either stops there or steps one past the end when
				// even that entry is affordable.
				if (i == exchangeList.size() - 1) {
					if (userScore < exchange.getScore()) {
						judgePosition = i;
					} else {
						judgePosition = i + 1;
					}
				} else {
					if (userScore < exchange.getScore()) {
						judgePosition = i;
						break;
					}
				}
			}
		}
		// Steps back to the entry before the first unaffordable one, keeping 0 from going
		// negative.
		if (judgePosition != 0) {
			judgePosition = judgePosition - 1;
		}
		return judgePosition;
	}
	
	public void dialogShow() {
		DialogADView.Builder buidler = new DialogADView.Builder(activity);
		// Too little score gives a message with the current score and the cost, and no charge can
		// be made.
		if (Global.getUser().getvScore() < exchangeList.get(clickPosition).getScore()) {
			buidler.setTitle(AppUtils.getScoreName() + "不足");
			String msg = "当前只有" 
					+ Global.getUser().getvScore() 
					+ AppUtils.getScoreName()
					+ "," 
					+ "兑换"
					+ exchangeList.get(clickPosition).getDay()
					+ "天免费上网时间需要" 
					+ exchangeList.get(clickPosition).getScore()
					+ AppUtils.getScoreName() 
					+ "，无法进行兑换";
			buidler.setMessage(msg);
			
		} else {
			// getNetEndFull is multiplied by 1000L to compare with milliseconds, and the long
			// literal keeps the product from overflowing an int; a negative gap means the time has
			// already ended.
			if ((Global.getUser().getNetEndFull() * 1000L - System.currentTimeMillis()) < 0) {
				buidler.setTitle(R.string.charge_title);
				
				// Net time has ended, so the message states the exchange starts now and ends after
				// day × 24 hours, e.g. 3 days gives 72.
				String msg = "确定使用" + exchangeList.get(clickPosition).getScore() + AppUtils.getScoreName()
						+ "," + "兑换" + exchangeList.get(clickPosition).getDay()
						+ "天免费上网时间吗？上网时间立即生效，并在" 
						+ exchangeList.get(clickPosition).getDay() * 24
						+ "小时后结束";
				SpannableStringBuilder ssb = new SpannableStringBuilder(msg);  
				String point = String.valueOf(exchangeList.get(clickPosition).getScore());
				String day = String.valueOf(exchangeList.get(clickPosition).getDay());
				String time = String.valueOf(exchangeList.get(clickPosition).getDay() * 24);
				// Each span colours the first match of its number; the day is searched only after
				// the exchange word, so a score of 30 with a day of 3 highlights the 3 after that
				// word rather than the first digit of 30.
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_normal)),  
						msg.indexOf(point), msg.indexOf(point) + point.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_normal)),  
						msg.indexOf(day, msg.indexOf("兑换")), msg.indexOf(day, msg.indexOf("兑换")) + day.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_normal)),  
						msg.indexOf(time), msg.indexOf(time) + time.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				buidler.setMessage(ssb);
				
			} else {
				buidler.setTitle(R.string.charge_title);
				
				// Net time is still running, so the message says the new days are added to the
				// remaining time.
				String msg = "确定使用" + exchangeList.get(clickPosition).getScore() + AppUtils.getScoreName()
						+ "," + "兑换" + exchangeList.get(clickPosition).getDay()
						+ "天免费上网时间吗？上网时间将会立即累计到现有上网时间内";
				SpannableStringBuilder ssb = new SpannableStringBuilder(msg);  
				String point = String.valueOf(exchangeList.get(clickPosition).getScore());
				String day = String.valueOf(exchangeList.get(clickPosition).getDay());
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_normal)),  
						msg.indexOf(point), msg.indexOf(point) + point.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_normal)),  
						msg.indexOf(day, msg.indexOf("兑换")), msg.indexOf(day, msg.indexOf("兑换")) + day.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				buidler.setMessage(ssb);
			}
		}
		
		// The same score check as above chooses the positive button.
		if (Global.getUser().getvScore() < exchangeList.get(clickPosition).getScore()) {
			buidler.setPositiveButton("充值上网", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(activity, WebviewActivity.class);
					// Opens WebviewActivity at the charge URL, passed under the "url" extra.
					intent.putExtra("url", Mobile.CHARGE.getUrl());
					activity.startActivity(intent);
				}
			});
		} else {
			buidler.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					// Reads the Exchange stored by onItemClick when the button is tapped.
					final Exchange obj = getChoosedExchange();
					final Map<String, Object> params = new HashMap<String, Object>();
					// Only the day count is sent with the charge request.
					params.put("day", obj.getDay());
					ApiGlobal.executeApiForUI(ApiType.TYPE_POST_CHARGE, params, new UICallback<Void>() {
						@Override
						public void call(CallResult<Void> result) {
							// On success the user data is refreshed before the message, then
							// pushed messages are fetched and the activity closed.
							if (result.isSuccess()) {
								DataLoaderMgr.refreshUser(false);
								activity.sendDefineMsg(activity.getResText(R.string.activity_netconnect_button_charge_success));
								Global.triggerGetPushMessage();
								if (dialog != null) {
									dialog.dismiss();
								}
		    					activity.finish();
							} else {
								activity.sendDefineMsg(result.getErrorMsg());
							}
						}
					});
					
					// Closes the dialog as soon as the request is sent, before the callback
					// reports.
					dialog.dismiss();
			}});
		}
		buidler.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Exceptions from creating or showing the dialog are printed instead of passed to the
		// caller.
		try {
			DialogADView dialogView = buidler.create();
			dialogView.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds only the inflated root; getView looks up the child views on every bind.
	 */
	class ViewHolder {
		ViewGroup layout;
	}
}
