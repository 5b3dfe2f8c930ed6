package io.cynoto.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.cynoto.utils.net.WifiControler;
import io.cynoto.utils.net.WifiControler.WifiUnit;

import java.util.List;

/**
 * Saved Wi-Fi units treated as cynoto hotspots. Every column is TEXT, including the cynoto flag.
 */
public class FreeWifiUnitDAO extends AbstractDAO<WifiUnit> {

	private static final String TABLE_NAME = "cynoto_wifiunit_list";
	
	private static final String COL_SSID = "wifi_unit_ssid";
	private static final String COL_BSSID = "wifi_unit_bssid";
	private static final String COL_IS_CYNOTO = "wifi_unit_is_cynoto";
	private static final String COL_RESERVED_1 = "wifi_unit_reserved_col_1";
	private static final String COL_RESERVED_2 = "wifi_unit_reserved_col_2";
	private static final String COL_RESERVED_3 = "wifi_unit_reserved_col_3";
	
	private static final String[] COLUMNS =
	{
		COL_SSID, COL_BSSID, COL_IS_CYNOTO, 
		COL_RESERVED_1, COL_RESERVED_2, COL_RESERVED_3,
	};
	
	public FreeWifiUnitDAO(Context context) {
		super(context, TABLE_NAME);
	}

	protected static String getCreateStatment() 
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
		buffer.append(COL_SSID).append(" TEXT,");
		buffer.append(COL_BSSID).append(" TEXT,");
		buffer.append(COL_IS_CYNOTO).append(" TEXT,");
		buffer.append(COL_RESERVED_1).append(" TEXT,");
		buffer.append(COL_RESERVED_2).append(" TEXT,");
		buffer.append(COL_RESERVED_3).append(" TEXT");
		buffer.append(")");
        return buffer.toString();
	}
	
	@Override
	protected ContentValues getContentValues(WifiUnit wifiUnit) {
		ContentValues values = new ContentValues();
		values.put(FreeWifiUnitDAO.COL_SSID, wifiUnit.getSsid());
		values.put(FreeWifiUnitDAO.COL_BSSID, wifiUnit.getbSSid());
		values.put(FreeWifiUnitDAO.COL_IS_CYNOTO, wifiUnit.isCynoto());
		values.put(FreeWifiUnitDAO.COL_RESERVED_1, FreeWifiUnitDAO.COL_RESERVED_1);
		values.put(FreeWifiUnitDAO.COL_RESERVED_2, FreeWifiUnitDAO.COL_RESERVED_2);
		values.put(FreeWifiUnitDAO.COL_RESERVED_3, FreeWifiUnitDAO.COL_RESERVED_3);
		return values;
	}

	@Override
	protected WifiUnit getObjectFromCursor(Cursor cursor) {
		// WifiUnit is an inner class of WifiControler, so each instance is created on its
		// singleton.
		WifiUnit wifiUnit = WifiControler.getInstance().new WifiUnit();
	
		String ssid = cursor.getString(cursor.getColumnIndex(FreeWifiUnitDAO.COL_SSID));
		String bssid = cursor.getString(cursor.getColumnIndex(FreeWifiUnitDAO.COL_BSSID));
		// The flag is true when the stored text is "true" or "1" (a boolean put into the TEXT column is stored as "1").
		String isCynoToText = cursor.getString(cursor.getColumnIndex(FreeWifiUnitDAO.COL_IS_CYNOTO));
		boolean isCynoTo = isCynoToText.equals("true") || isCynoToText.equals("1");
		
		wifiUnit.setSsid(ssid);
		wifiUnit.setbSSid(bssid);
		wifiUnit.setCynoto(isCynoTo);
		
		return wifiUnit;
	}
	
	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	public synchronized boolean checkTheWifiUnitIsCynoTo(WifiUnit wifiUnit) {
		boolean beenHandled = false;
		
		return beenHandled;
	}
	
	/**
	 * Only the BSSID is matched, and the SSID argument is not used. Any stored row with that BSSID
	 * counts as cynoto, whatever its flag column holds.
	 */
	public synchronized boolean checkTargetWifiUnitIsCynoTo(String wifiSSID, String wifiBSSID) {
		boolean isCynoTo = false;
	
		WifiUnit wifiUnit = findObjectByNameValue(COL_BSSID, wifiBSSID);
		
		if (wifiUnit != null)
			isCynoTo = true;
		
		return isCynoTo;
	}
	
	public synchronized List<WifiUnit> getAllKnownHiWifis() {
		
		return null;
	}

	public synchronized void saveTheWifiUnitAsCynoTo(WifiUnit wifiUnit) {
		
	}
	
	/**
	 * Only SSID and BSSID are set here. checkTargetWifiUnitIsCynoTo relies on the row being
	 * present, not on its flag.
	 */
	public synchronized void saveTargetWifiUnitAsCynoTo(String wifiSSID, String wifiBSSID) {
	
		WifiUnit wifiUnit = WifiControler.getInstance().new WifiUnit();
		
		wifiUnit.setSsid(wifiSSID);
		wifiUnit.setbSSid(wifiBSSID);
		
		save(wifiUnit);
	}

}
