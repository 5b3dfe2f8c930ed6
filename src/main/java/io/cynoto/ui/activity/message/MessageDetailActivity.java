/*
 * Shows all stored messages of one type in a list and lets the user switch into an edit mode,
 * where rows get checkboxes and checked rows can be removed. The activity and its inner adapter
 * share the same mListMsg list, so a change made on either side shows after notifyDataSetChanged.
 * Checkbox taps in the adapter go back through mHandler, which recounts the checked rows and
 * updates the badge and the right icon. On creation the activity also reports up to newCount
 * unread messages as read through MsgManager. Tapping a row's text opens the web page or screen
 * named by the message's action.
 */
package io.cynoto.ui.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.ItemAction;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.MsgManager;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.DateUtils;
import io.cynoto.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDetailActivity extends CommonActivity implements
        View.OnClickListener {
    private MessageDetailListAdapter mAdapter;
    private ImageView mBack;
    private LinearLayout mDeleteLinearLayout;
    private ImageView mRight;
    private TextView mSelectedMessageNumber;
    /**
     * Number of checked rows, recounted from scratch on each handler message 1.
     */
    private int mMsgisCheckedNum;
    private String mTitleStr;
    private TextView mTitle;
    private String mMessageType;
    private int mNewCount;
    private ListView mListView;
    private View mFooterView;
    private ImageView mDeleteMessage;

    private ArrayList<io.cynoto.bean.Message> mListMsg = new ArrayList<io.cynoto.bean.Message>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_detail);
        // The extras title, type and newCount come from the launching intent; getExtras() is
        // dereferenced directly, so the activity expects to be started with extras.
        mTitleStr = getIntent().getExtras().getString("title");
        mMessageType = getIntent().getExtras().getString("type");
        mNewCount = getIntent().getExtras().getInt("newCount");
        mBack = (ImageView) findViewById(R.id.back);
        mRight = (ImageView) findViewById(R.id.right);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mTitleStr);
        mListView = (ListView) findViewById(R.id.message_detail_listview);
        mFooterView = View.inflate(this,
                R.layout.layout_message_detail_listview_footer, null);
        mListView.addFooterView(mFooterView);
        mSelectedMessageNumber = (TextView) findViewById(R.id.message_number);
        mDeleteMessage = (ImageView) findViewById(R.id.message_delete_image);
        mDeleteLinearLayout = (LinearLayout) findViewById(R.id.message_delete_ll);

        // The adapter keeps this very list, not a copy. mHandler is already set here because field
        // initializers run before onCreate.
        mAdapter = new MessageDetailListAdapter(this, mListMsg, mHandler);
        mListView.setAdapter(mAdapter);

        mBack.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mDeleteMessage.setOnClickListener(this);

        // Must run after the adapter exists, because getMessage notifies it after filling
        // mListMsg.
        getMessage();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Enters edit mode: each row's isShow flag makes getView show its checkbox, and
            // message 2 resets the right icon to the empty-checkbox image.
            case R.id.right:

                for (int i = 0; i < mListMsg.size(); i++) {
                    mListMsg.get(i).isShow = true;
                }
                mAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(2);
                mTitle.setText("编辑消息");
                mDeleteLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.back:

                finish();

                break;
            case R.id.message_delete_image:

                // Checked rows are removed in place; the rest leave edit mode by clearing isShow.
                for (int i = 0; i < mListMsg.size(); i++) {

                    if (mListMsg.get(i).isChecked) {
                        // The i-- offsets the shift after a removal. With [A checked, B], A is
                        // removed at i=0, i drops to -1 and then returns to 0, so B is still
                        // visited.
                        mListMsg.remove(i--);
                    } else {
                        mListMsg.get(i).isShow = false;
                    }

                }
                // After deletion the screen returns to normal mode: the delete bar and count badge
                // are hidden, and the edit icon and original title are restored.
                mAdapter.notifyDataSetChanged();
                mDeleteLinearLayout.setVisibility(View.GONE);
                mRight.setImageResource(R.drawable.activity_message_detail_edit);
                mTitle.setText(mTitleStr);
                mSelectedMessageNumber.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by the adapter after each checkbox tap. With 3 rows checked the badge shows
                // "3" and the right icon becomes the round one; with none the badge hides and the
                // icon returns to the empty checkbox.
                case 1:
                    mMsgisCheckedNum = 0;
                    for (io.cynoto.bean.Message item : mListMsg) {
                        if (item.isChecked)
                            mMsgisCheckedNum++;
                    }
                    if (mMsgisCheckedNum > 0) {
                        mSelectedMessageNumber.setVisibility(View.VISIBLE);
                        mSelectedMessageNumber.setText(mMsgisCheckedNum + "");
                        mRight.setImageResource(R.drawable.activity_message_detail_right_round);
                    } else {
                        mRight.setImageResource(R.drawable.activity_message_detail_checkbox_normal);
                        mSelectedMessageNumber.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    mRight.setImageResource(R.drawable.activity_message_detail_checkbox_normal);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Loads the messages of mMessageType from the DAO and appends them to the shared list. It then
     * collects the ids of messages whose read flag is "2", stopping once mNewCount ids are found,
     * and uploads them as read confirmations. Example: mNewCount 2 with flags "1","2","2","2"
     * gives the ids of the second and third messages. With mNewCount 0 or less nothing is
     * uploaded.
     */
    private void getMessage() {
        List<Integer> listIds = new ArrayList<Integer>();
        List<io.cynoto.bean.Message> msgs = DaoLocator.getmMessageDAO()
                .getListMsg(mMessageType);

        int count = msgs.size();
        mListMsg.addAll(msgs);

        mAdapter.notifyDataSetChanged();

        if (mNewCount > 0) {
            for (int i = 0; i < count; i++) {
                if ("2".equals(msgs.get(i).getRead())) {
                    listIds.add(msgs.get(i).getId());
                    if (listIds.size() == mNewCount) {
                        break;
                    }
                }

            }

        } else {
            return;
        }
        MsgManager.uploadMessageReadConfirm(listIds);

    }

    /**
     * Adapter over the activity's list. A tap on a row's checkbox toggles isChecked and notifies
     * the handler passed in; a tap on the text dispatches the message's action.
     */
    private class MessageDetailListAdapter extends BaseAdapter {
        Context context;
        ArrayList<io.cynoto.bean.Message> list;
        Handler mHandler;

        public MessageDetailListAdapter(Context context,
                ArrayList<io.cynoto.bean.Message> list, Handler handler) {
            this.context = context;
            this.list = list;
            this.mHandler = handler;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup group) {
            final ViewHolder holder;
            final io.cynoto.bean.Message item = list.get(position);
            // Row views are recycled through the ViewHolder tag. The checkbox state is set from
            // the item in both branches because a recycled view may still show an earlier row's
            // state.
            if (view == null) {
                view = View.inflate(context,
                        R.layout.layout_message_detail_listview_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) view
                        .findViewById(R.id.activity_message_detail_content);
                holder.round = (CheckBox) view
                        .findViewById(R.id.activity_message_detail_round);
                holder.time = (TextView) view
                        .findViewById(R.id.activity_message_detail_time);
                holder.round.setChecked(item.isChecked);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                holder.round.setChecked(item.isChecked);
            }

            // INVISIBLE, unlike GONE, keeps the checkbox's space reserved, so the row layout does
            // not move when edit mode toggles.
            if (item.isShow) {
                holder.round.setVisibility(View.VISIBLE);
            } else {
                holder.round.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on each bind so that it captures this row's position and
            // holder. It flips isChecked in the list and on the checkbox together, then sends
            // message 1 to update the count.
            holder.round.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!list.get(position).isChecked) {
                        holder.round.setChecked(true);
                        list.get(position).isChecked = true;
                    } else {
                        holder.round.setChecked(false);
                        list.get(position).isChecked = false;
                    }

                    mHandler.sendEmptyMessage(1);
                }
            });
            // Messages with an action type are rendered as HTML with the suffix built by makeStr;
            // the others show plain text.
            if (item.getItemaction().getType() != null) {
                holder.content.setText(Html.fromHtml(makeStr(item.getContent())));
            } else {
                holder.content.setText(item.getContent());
            }
            holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClickListener(position);
                }
            });
            // Formats as month, day, weekday and time; the weekday name comes from the default
            // locale.
            Date date = DateUtils.parse(item.getCreateTime());
            String createTime = new SimpleDateFormat("MM月dd日 E HH:mm")
                    .format(date);
            holder.time.setText(createTime);

            return view;
        }

        /**
         * Appends, between non-breaking spaces, a bold underlined "点击查看" whose font color
         * attribute is the integer from R.color.orange_normal. Without a context the content is
         * returned unchanged.
         */
        private String makeStr(String contentStr) {
            StringBuilder sb = new StringBuilder();
            sb.append(contentStr);

            if (context != null) {
                sb.append("&#160;<b><font color='"
                        + context.getResources().getColor(
                                R.color.orange_normal) + "'>");
                sb.append("<u>");
                sb.append("点击查看");
                sb.append("</u>");
                sb.append("</font></b>&#160;");

            }

            return sb.toString();
        }

        /**
         * Dispatches on the action type. "webview" opens WebviewActivity with the uri as "url" and
         * the message id. "activity" starts the charge flow through CommonActivity when the uri
         * ends with ChargeActivity, and otherwise treats the uri as a class name to launch. An
         * empty or other type does nothing.
         */
        public void onItemClickListener(int position) {
            try {
                String type = null;
                io.cynoto.bean.Message msg = list.get(position);
                ItemAction itemaction = msg.getItemaction();
                if (itemaction.getType() != null) {
                    type = itemaction.getType().getValue();
                }
                String uri = itemaction.getUri();
                int id = msg.getId();
                Intent intent = null;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("webview")) {
                        intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("url", uri);
                        intent.putExtra("id", id);
                    } else if (type.equals("activity")) {
                        // This branch leaves intent null, so nothing further is started below.
                        if(uri.endsWith("ChargeActivity")){
                            ((CommonActivity)context).startExChargeTimeWeb();
                        }else{
                            // Class.forName throws if the uri names no loadable class; the catch
                            // below logs that and nothing opens.
                            Class<?> activity = Class.forName(uri);
                            intent = new Intent(context, activity);
                            
                        }
                    }
                    if(intent != null){
                        context.startActivity(intent); 
                    }
                    
                }
            } catch (Exception e) {
                // Any failure here, such as a null action or an unknown class, is logged and the
                // tap is ignored.
                L.e("IndexFragment list click e = " + e.toString());
            }
        }

        class ViewHolder {
            TextView time;
            TextView content;
            CheckBox round;
        }
    }
}
