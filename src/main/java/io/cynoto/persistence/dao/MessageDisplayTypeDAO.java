/*
 * Stores message display types as an id, a creation time and a display type, and reads them back
 * by id. getContentValues and getObjectFromCursor provide the row mapping that the AbstractDAO
 * query helpers use.
 */
package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.cynoto.persistence.model.MessageDisplayType;

import java.text.MessageFormat;
import java.util.List;

public class MessageDisplayTypeDAO extends AbstractDAO<MessageDisplayType> {

	private static final String _ID = "_ID";
	private static final String CREATE_TIME = "create_time";
	private static final String DISPLAY_TYPE = "display_type";

	private static final String TABLE_NAME = "message_display_type";
	private static final String[] COLUMNS = { _ID, CREATE_TIME, DISPLAY_TYPE };

	public MessageDisplayTypeDAO(Context context) {
		super(context, TABLE_NAME);
	}

	protected static String getCreateStatment() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
				.append("(");
		// _ID here is a plain INTEGER with no primary key, so several rows can share one id and
		// nothing assigns ids on insert.
		buffer.append(_ID).append(" INTEGER,");
		buffer.append(CREATE_TIME).append(" TEXT,");
		buffer.append(DISPLAY_TYPE).append(" TEXT");
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	ContentValues getContentValues(MessageDisplayType messageDisplayType) {
		ContentValues values = new ContentValues();
		values.put(MessageDisplayTypeDAO._ID, messageDisplayType.getId());
		values.put(MessageDisplayTypeDAO.CREATE_TIME, messageDisplayType.getCreateTime());
		values.put(MessageDisplayTypeDAO.DISPLAY_TYPE, messageDisplayType.getDisplayType());

		return values;
	}

	@Override
	protected MessageDisplayType getObjectFromCursor(Cursor cursor) {
		MessageDisplayType messageDisplayType = new MessageDisplayType();
		
		Integer id = cursor.getInt(cursor.getColumnIndex(MessageDisplayTypeDAO._ID));
		String createTime = cursor.getString(cursor.getColumnIndex(MessageDisplayTypeDAO.CREATE_TIME));
		String displayType = cursor.getString(cursor.getColumnIndex(MessageDisplayTypeDAO.DISPLAY_TYPE));
		
		messageDisplayType.setId(id);
		messageDisplayType.setCreateTime(createTime);
		messageDisplayType.setDisplayType(displayType);
		
		return messageDisplayType;
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}
	
	
	/**
	 * Returns every row whose _ID equals colId, which may be several rows or none because the
	 * column is not unique. The # pattern writes the id without grouping separators, so 1234 stays
	 * 1234 and -5 stays -5.
	 */
	public synchronized List<MessageDisplayType> getListMessageDisplayType (int colId) {
		String selection = "{0} = {1,number,#}";
		selection = MessageFormat.format(selection,	_ID, colId);
		return listObjectsBySelection(selection);
	}
}
