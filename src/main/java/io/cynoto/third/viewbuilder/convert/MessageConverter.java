/*
 * Builds a view-builder layout tree for a two-tab inbox from a map whose "message" and
 * "notification" lists fill the first and second page, then serializes it with Gson into a
 * JSONObject. The tree is a tab container holding a tab strip with two labels and a view pager
 * with two list pages. Every list item of both pages shares one Corner object.
 */
package io.cynoto.third.viewbuilder.convert;

import io.cynoto.bean.Message;
import io.cynoto.bean.Notification;
import io.cynoto.bean.viewbuilder.Corner;
import io.cynoto.bean.viewbuilder.DataItem;
import io.cynoto.constants.viewbuilder.DataItemType;
import io.cynoto.third.gson.Builder;
import io.cynoto.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageConverter implements Convert<Map<String, List<? extends Message>>>{
	@Override
	public JSONObject convert(Map<String, List<? extends Message>> params) {
		// Unchecked casts; a missing key yields null, and each filling loop below is skipped on
		// null or empty lists.
		List<Message> msgs = (List<Message>) params.get("message");
		List<Notification> noties = (List<Notification>) params.get("notification");
		DataItem msgContainer = new DataItem();
		msgContainer.setType(DataItemType.INNER_TAB_CONTAINER.getValue());
		List<DataItem> tabChildItems = new ArrayList<DataItem>(msgs != null ? msgs.size() : 0);
		msgContainer.setDataItems(tabChildItems);
		
		DataItem tabDataItem = new DataItem();
		tabDataItem.setType(DataItemType.INNER_TAB.getValue());
		tabDataItem.setActivedColor("#ffa633");
		List<DataItem> tabIndicator = new ArrayList<DataItem>(2);
		tabIndicator.add(new DataItem("消息"));
		tabIndicator.add(new DataItem("通知"));
		tabDataItem.setDataItems(tabIndicator);
		tabChildItems.add(tabDataItem);
		
		DataItem pageContainer = new DataItem();
		tabChildItems.add(pageContainer);
		pageContainer.setType(DataItemType.MIX_VIEWPAGER.getValue());
		List<DataItem> pageChildItems = new ArrayList<DataItem>(2);
		DataItem noItem = new DataItem();
		DataItem msgItem = new DataItem();
		// Page order follows add order, message list first, then notifications, matching the tab
		// labels; the later setType and setId calls still apply because the list holds the same
		// objects.
		pageChildItems.add(msgItem);
		pageChildItems.add(noItem);
		
		msgItem.setType(DataItemType.MSG_LISTVIEW.getValue());
		msgItem.setId(-10001);
		noItem.setId(-10002);
		noItem.setType(DataItemType.MSG_LISTVIEW.getValue());
		pageContainer.setDataItems(pageChildItems);
		
		// One Corner instance is shared by every item of both pages, so a change to it would show
		// on all of them.
		Corner corner = new Corner();
		corner.setColor("#776611");
		corner.setType("circletag");
		
		if(msgs != null && msgs.size() > 0){
    		for (Message msg : msgs) {
    			DataItem di = new DataItem();
    			di.setTitle(msg.getTitle());
    			di.setDescription(msg.getContent());
    			di.setItemCorner(corner);
    			di.setDatetime(msg.getCreateTime());
        		msgItem.addDataItem(di);
    		}
    	}
		
		if(noties != null && noties.size() > 0){
    		for (Notification no : noties) {
    			DataItem di = new DataItem();
    			di.setTitle(no.getTitle());
    			di.setDescription(no.getContent());
    			di.setItemCorner(corner);
    			di.setDatetime(no.getCreateTime());
    			noItem.addDataItem(di);
    		}
    	}
		
		// The whole tree is turned into a Gson JSON string and then reparsed into an org.json
		// JSONObject for the return.
		return JSONUtils.strToJSONObject(Builder.DEFAULT.getDefaultInstance().toJson(msgContainer));
	}
}
