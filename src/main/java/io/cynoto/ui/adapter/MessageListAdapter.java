package io.cynoto.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ItemAction;
import io.cynoto.bean.Message;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.MsgManager;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.view.RippleView;
import io.cynoto.utils.L;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter  extends BaseAdapter {
	
	Context mContext = null;
	
	ArrayList<Message> list = null;
	
	Handler mHandler ;
	
	public MessageListAdapter(Context context, ArrayList<Message>  list, Handler mHandler) {
		mContext = context;
		this.list = list;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null && position < list.size()) {
			return list.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == list) {
			return null;
		}

		final Message msg = list.get(position);
		final ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.layout_message_listview_item, null);
			holder = new ViewHolder();
			
			holder.mContent = (TextView) convertView.findViewById(R.id.message_system_content);
			holder.mRedPoint = (ImageView)convertView.findViewById(R.id.message_point);
			holder.mRippleView = (RippleView)convertView.findViewById(R.id.message_rl);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(!TextUtils.isEmpty(msg.getContent())){
			holder.mContent.setText(msg.getContent());
		}else{
			holder.mContent.setText("");
		}
		
		/**如果消息阅读状态为2 ，则为未读*/
		if ("2".equals(msg.getRead())) {
			holder.mRedPoint.setVisibility(View.VISIBLE);
		}

		holder.mRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
					holder.mRippleView.setOnRippleCompleteListener(null);
					onItemClickListener(position);
					holder.mRedPoint.setVisibility(View.INVISIBLE);
			}
		});
		
		return convertView;
	}
	
	public void onItemClickListener(int position) {
		mHandler.obtainMessage(MessageCenterActivity.REFRESH_LIST_NUM, position, 0).sendToTarget();
		
		try {
			Message msg = list.get(position);
			/*-- 获取到msg的item行为 ---*/
			ItemAction itemaction = msg.getItemaction();
			String type = null;
			if(itemaction.getType()!=null){
				type = itemaction.getType().getValue();
			}
			String uri =itemaction.getUri();
			
			int id = msg.getId();
			List<Integer> listIds = new ArrayList<Integer>();
			listIds.add(id);
			MsgManager.uploadMessageReadConfirm(listIds);
			
			Intent intent = null;
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("webview")) {
					intent = new Intent(mContext, WebviewActivity.class);
					intent.putExtra("url", uri);
					intent.putExtra("id", id);
				} else if (type.equals("activity")) {
					if (uri.endsWith("ChargeActivity")) {
						((CommonActivity) mContext).startExChargeTimeWeb();
					} else {
						Class<?> activity = Class.forName(uri);
						intent = new Intent(mContext, activity);
					}
				}
				if (intent != null) {
					mContext.startActivity(intent);
				}

			}
		} catch (Exception e) {
			L.e("IndexFragment list click e = " + e.toString());
		}

	}
	
	class ViewHolder {
		TextView mContent;
		ImageView mRedPoint;
		RippleView mRippleView;
	}
}
