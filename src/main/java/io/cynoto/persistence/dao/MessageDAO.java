/*
 * Saves Message objects in the cynoto_message table, spreading each message's ItemAction over
 * three itemaction_ columns and rebuilding it on read. getContentValues and getObjectFromCursor
 * give the two directions of that mapping for the AbstractDAO helpers. getListMsg builds a
 * filtered query on top of them that returns the highest ids first.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.cynoto.bean.ItemAction;
import io.cynoto.bean.Message;

import java.text.MessageFormat;
import java.util.List;

public class MessageDAO extends AbstractDAO<Message> {

	private static final String _ID = "_ID";
	private static final String CREATE_TIME = "create_time";
	private static final String TYPE = "type";
	private static final String CONTENT = "content";
	private static final String TITLE = "title";
	private static final String READ = "read";
	private static final String ITEMACTION_TYPE = "itemaction_type";
	private static final String ITEMACTION_URI = "itemaction_uri";
	private static final String ITEMACTION_PARAMS = "itemaction_params";

	private static final String TABLE_NAME = "cynoto_message";
	private static final String[] COLUMNS = { _ID, CREATE_TIME, 
		TYPE, CONTENT, 	TITLE, READ, ITEMACTION_TYPE, ITEMACTION_URI,
		ITEMACTION_PARAMS };

	public MessageDAO(Context context) {
		super(context, TABLE_NAME);
	}

	protected static String getCreateStatment() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append("(");
		// _ID is INTEGER PRIMARY KEY, so SQLite treats it as the rowid: ids are unique, and a NULL
		// id on insert is given the next rowid.
		buffer.append(_ID).append(" INTEGER PRIMARY KEY,");
		buffer.append(CREATE_TIME).append(" TEXT,");
		buffer.append(TYPE).append(" TEXT,");
		buffer.append(CONTENT).append(" TEXT,");
		buffer.append(TITLE).append(" TEXT,");
		buffer.append(READ).append(" TEXT,");
		buffer.append(ITEMACTION_TYPE).append(" TEXT,");
		buffer.append(ITEMACTION_URI).append(" TEXT,");
		buffer.append(ITEMACTION_PARAMS).append(" TEXT");
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * The message must carry a non-null ItemAction, since its getters are called without a check.
	 * The action type is stored in its getValue() form and left out when null, so on insert the
	 * column stays NULL and on update the old value is kept.
	 */
	@Override
	ContentValues getContentValues(Message newsMessage) {
		ContentValues values = new ContentValues();
		values.put(MessageDAO._ID, newsMessage.getId());
		values.put(MessageDAO.CREATE_TIME, newsMessage.getCreateTime());
		values.put(MessageDAO.TYPE, newsMessage.getType());
		values.put(MessageDAO.CONTENT, newsMessage.getContent());
		values.put(MessageDAO.TITLE, newsMessage.getTitle());
		values.put(MessageDAO.READ, newsMessage.getRead());
		if (null != newsMessage.getItemaction().getType()) {
			values.put(MessageDAO.ITEMACTION_TYPE, newsMessage.getItemaction().getType().getValue());
		}
		values.put(MessageDAO.ITEMACTION_URI, newsMessage.getItemaction().getUri());
		values.put(MessageDAO.ITEMACTION_PARAMS, newsMessage.getItemaction().getParams());

		return values;
	}

	/**
	 * Every column except _ID is read back as text, and the stored action type string is handed to
	 * ItemAction.setType as read.
	 */
	@Override
	protected Message getObjectFromCursor(Cursor cursor) {
		Message newsMessage = new Message();
		
		Integer id = cursor.getInt(cursor.getColumnIndex(MessageDAO._ID));
		String createTime = cursor.getString(cursor.getColumnIndex(MessageDAO.CREATE_TIME));
		String type = cursor.getString(cursor.getColumnIndex(MessageDAO.TYPE));
		String content = cursor.getString(cursor.getColumnIndex(MessageDAO.CONTENT));
		String title = cursor.getString(cursor.getColumnIndex(MessageDAO.TITLE));
		String read = cursor.getString(cursor.getColumnIndex(MessageDAO.READ));
		String itemaction_type = cursor.getString(cursor.getColumnIndex(MessageDAO.ITEMACTION_TYPE));
		String itemaction_uri = cursor.getString(cursor.getColumnIndex(MessageDAO.ITEMACTION_URI));
		String itemaction_params = cursor.getString(cursor.getColumnIndex(MessageDAO.ITEMACTION_PARAMS));
		
		ItemAction itemAction = new ItemAction();
		itemAction.setParams(itemaction_params);
		itemAction.setUri(itemaction_uri);
		itemAction.setType(itemaction_type);
		
		newsMessage.setItemaction(itemAction);
		newsMessage.setId(id);
		newsMessage.setCreateTime(createTime);
		newsMessage.setType(type);
		newsMessage.setContent(content);
		newsMessage.setTitle(title);
		newsMessage.setRead(read);
		
		return newsMessage;
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	/**
	 * Lists messages of one type, or passes a null selection when msgType is null. Results are
	 * ordered by _ID descending, so ids 7, 3 and 9 come back as 9, 7, 3. Quotes are doubled before
	 * formatting, so a type a"b is written as "a""b".
	 */
	public synchronized List<Message> getListMsg (String msgType) {
		String selection = null; 
		if (msgType != null) {
			selection = "{0} = \"{1}\"";
			// double embedded quotes so the value cannot end the quoted literal
			selection = MessageFormat.format(selection, TYPE, msgType.replace("\"", "\"\""));
		}
		String orderBy = MessageDAO._ID + " DESC";
		return listObjectsBySelection(selection, orderBy);
	}
}
