/*
 * Stores named receiver settings in the single SQLite table RX_settings inside settings.db and
 * offers insert, lookup, delete and update calls on it. The constructor opens one writable handle,
 * and every method uses it. Opening it makes SQLiteOpenHelper call onCreate for a new file, or
 * onUpgrade when the stored version is lower. Rows are keyed by the autoincrement _id that the
 * list screen gets from its cursor. Callers pass that _id into get, delete and the update
 * overloads, and getById looks a row up by RX_ID instead.
 */
package tw.com.fensavia.rxdblib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "settings.db";
    /**
     * onUpgrade branches on newVersion minus oldVersion, so its cases are counted back from this
     * value.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Opened once in the constructor and shared by every query and write for the helper's
     * lifetime.
     */
    private SQLiteDatabase _db;
    
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate or onUpgrade right away when needed, so a schema
		// change takes effect while the helper is being built rather than at the first query.
		_db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The create statement already holds every column up to the current version, so a fresh
		// install never passes through onUpgrade.
		String sql = "CREATE TABLE RX_settings (_id INTEGER PRIMARY KEY " +
					 "AUTOINCREMENT, setting_name TEXT NOT NULL, RX_ID TEXT " +
					 "NOT NULL, RX_PW TEXT, channels INTEGER, phone_name TEXT, push_setting INTEGER, serverAddress TEXT, serverPort INTEGER, EMAIL TEXT, EMAIL_SETTING INTEGER, password_is_modified INTEGER)";
		db.execSQL(sql);
		Log.d(TAG,"onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"onUpgrade : "+oldVersion+" to "+newVersion);
		// Each step falls through to add the columns of all later versions
		switch(newVersion-oldVersion) {
		case 4:
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN phone_name TEXT;");
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN push_setting INTEGER;");
		case 3:
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN serverAddress TEXT;");
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN serverPort INTEGER;");
		case 2:
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN EMAIL TEXT;");
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN EMAIL_SETTING INTEGER;");
		case 1:
			db.execSQL("ALTER TABLE RX_settings ADD COLUMN password_is_modified INTEGER;");
			break;
		// Any difference outside 1 to 4 drops the table and rebuilds it through onCreate, so every
		// stored row is lost.
		default:
			db.execSQL("DROP TABLE IF EXISTS RX_settings");
			onCreate(db);
		}
	}
	
	/**
	 * phone_name, serverAddress, serverPort and EMAIL stay NULL. channels gets the fixed value
	 * 0x1111, and both settings start at 0. Returns the new _id, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long add(String name, String rx_id, String rx_pw) {
		ContentValues cv = new ContentValues();
		cv.put("setting_name", name);
		cv.put("RX_ID", rx_id);
		cv.put("RX_PW", rx_pw);
		cv.put("channels", 0x1111);
		cv.put("push_setting", 0);
		cv.put("EMAIL_SETTING", 0);
        cv.put("password_is_modified", true);
		
		return _db.insert("RX_settings", null, cv);
	}
	/**
	 * Only the name, RX_ID, password and channels come from the model. The push and email settings
	 * are forced to 0, and every other field on the model is ignored.
	 */
	public long add(DBContactModel contact) {
		ContentValues cv = new ContentValues();
		cv.put("setting_name", contact.getName());
		cv.put("RX_ID", contact.getRxId());
		cv.put("RX_PW", contact.getRxPw());
		cv.put("channels", contact.getChannels());
		cv.put("push_setting", 0);
		cv.put("EMAIL_SETTING", 0);
        cv.put("password_is_modified", true);
		
		return _db.insert("RX_settings", null, cv);
	}
	
	/**
	 * The cursor comes back already on its first row. It includes _id, which SimpleCursorAdapter
	 * requires.
	 */
	public Cursor getAll() {
		Cursor cursor = _db.query("RX_settings", 
				new String[] {"_id","setting_name","RX_ID","RX_PW", "channels", "phone_name", "push_setting", "serverAddress", "serverPort", "EMAIL", "EMAIL_SETTING", "password_is_modified"}, 
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Counts rows by running the full getAll query.
	 */
	public int getListNumber() {
		Cursor cursor = getAll();
		return cursor.getCount();
	}
	
	/**
	 * The selection is built from the numeric id, so at most one row matches. Returns null when no
	 * row has that _id. The flag is true only when the stored integer is exactly 1.
	 */
	public DBContactModel get(long id) throws SQLException {
		Cursor cursor = _db.query(true, "RX_settings", 
				new String[] {"_id","setting_name","RX_ID","RX_PW", "channels", "phone_name", "push_setting", "serverAddress", "serverPort", "EMAIL", "EMAIL_SETTING", "password_is_modified"}, 
				"_id="+id, null, null, null, null, null);
		
		DBContactModel contact= new DBContactModel();
		
		if (cursor != null && cursor.moveToFirst()) {
			contact.setId(id);
			contact.setName(cursor.getString(cursor.getColumnIndexOrThrow("setting_name")));
			contact.setRxId(cursor.getString(cursor.getColumnIndexOrThrow("RX_ID")));
			contact.setRxPwFromDB(cursor.getString(cursor.getColumnIndexOrThrow("RX_PW")));
			contact.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("channels")));
			contact.setPhoneName(cursor.getString(cursor.getColumnIndexOrThrow("phone_name")));
			contact.setPushSetting(cursor.getInt(cursor.getColumnIndexOrThrow("push_setting")));
			contact.setServerAddress(cursor.getString(cursor.getColumnIndexOrThrow("serverAddress")));
			contact.setServerPort(cursor.getInt(cursor.getColumnIndexOrThrow("serverPort")));
			contact.setEMail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			contact.setEMailSetting(cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_SETTING")));
            contact.setPasswordIsModified(cursor.getInt(cursor.getColumnIndexOrThrow("password_is_modified"))==1 ? true : false);
		} else {
			return null;
		}
		return contact;
	}
    /**
     * Scans every row and compares RX_ID without regard to case. The first match wins, and the
     * result is null when the table is empty or nothing matches. RX_ID is NOT NULL in the schema,
     * so getString gives a value to compare.
     */
    public DBContactModel getById (String id) throws SQLException {
        Cursor cursor = getAll();
                        
        DBContactModel contact= new DBContactModel();
        
        // moveToFirst rewinds the cursor that getAll already placed on row one, so the scan starts
        // at the top.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndexOrThrow("RX_ID")).equalsIgnoreCase(id)) {
                    // Unlike get, the id is read from the _id column, because the row is found by
                    // RX_ID.
                    contact.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow("setting_name")));
                    contact.setRxId(cursor.getString(cursor.getColumnIndexOrThrow("RX_ID")));
                    contact.setRxPw(cursor.getString(cursor.getColumnIndexOrThrow("RX_PW")));
                    contact.setChannels(cursor.getInt(cursor.getColumnIndexOrThrow("channels")));
		                  contact.setPhoneName(cursor.getString(cursor.getColumnIndexOrThrow("phone_name")));
		                  contact.setPushSetting(cursor.getInt(cursor.getColumnIndexOrThrow("push_setting")));
		                  contact.setServerAddress(cursor.getString(cursor.getColumnIndexOrThrow("serverAddress")));
		                  contact.setServerPort(cursor.getInt(cursor.getColumnIndexOrThrow("serverPort")));
			                contact.setEMail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			                contact.setEMailSetting(cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_SETTING")));
                          contact.setPasswordIsModified(cursor.getInt(cursor.getColumnIndexOrThrow("password_is_modified"))==1 ? true : false);
                    return contact;
                }
            } while (cursor.moveToNext());
            return null;
        }
        return null;
    } 
	/**
	 * Returns the number of rows removed, 0 when the id does not exist.
	 */
	public int delete(long id) {
		return _db.delete("RX_settings", "_id="+id, null);
	}
	
	/**
	 * Overwrites every column from the model, matched by its id. The boolean is written as 1 or 0
	 * so get can read it back. Returns the number of rows changed, 0 if the id is missing.
	 */
	public int update (DBContactModel contact) {
		ContentValues cv = new ContentValues();
		
		cv.put("setting_name", contact.getName());
		cv.put("RX_ID", contact.getRxId());
		cv.put("RX_PW", contact.getRxPw());
		cv.put("channels", contact.getChannels());
		cv.put("phone_name", contact.getPhoneName());
		cv.put("push_setting", contact.getPushSetting());
		cv.put("serverAddress", contact.getServerAddress());
		cv.put("serverPort", contact.getServerPort());
		cv.put("EMAIL", contact.getEMail());
		cv.put("EMAIL_SETTING", contact.getEMailSetting());
        cv.put("password_is_modified", (contact.getPasswordIsModified()) ? 1 : 0);
		
		return _db.update("RX_settings", cv, "_id="+contact.getId(), null);
	}

	/**
	 * Changes only the name, RX_ID and password. The current row is read first so the stored
	 * password can be compared with the new one.
	 */
	public int update (long id, String name, String rx_id, String rx_pw) {
		ContentValues cv = new ContentValues();
		Cursor cursor = _db.query(true, "RX_settings", 
				new String[] {"_id","setting_name","RX_ID","RX_PW", "channels", "phone_name", "push_setting", "serverAddress", "serverPort", "EMAIL", "EMAIL_SETTING", "password_is_modified"}, 
				"_id="+id, null, null, null, null, null);

		cv.put("setting_name", name);
		cv.put("RX_ID", rx_id);
		cv.put("RX_PW", rx_pw);
		// If the row is missing, the flag is left alone and the update below changes 0 rows.
		if (cursor != null && cursor.moveToFirst()) {
			// TextUtils.equals treats two nulls as equal. The flag is only ever set to 1 here and
			// never cleared; updatePWModifyCheck is what clears it.
			if (!TextUtils.equals(cursor.getString(cursor.getColumnIndexOrThrow("RX_PW")), rx_pw)) {
                cv.put("password_is_modified", 1);
			}		
		}
		
		return _db.update("RX_settings", cv, "_id="+id, null);
	}
	
	/**
	 * Like the other partial updates below, it writes only the named columns and leaves the rest
	 * of the row as it was.
	 */
	public int update (long id, String phone_name, int push_setting) {
		ContentValues cv = new ContentValues();
		cv.put("phone_name", phone_name);
		cv.put("push_setting", push_setting);
		
		return _db.update("RX_settings", cv, "_id="+id, null);
	}
	
	public int updateServerInfo (long id, String address, int port) {
		ContentValues cv = new ContentValues();
		cv.put("serverAddress", address);
		cv.put("serverPort", port);
		
		return _db.update("RX_settings", cv, "_id="+id, null);
	}

	public int update (long id, int channels) {
		ContentValues cv = new ContentValues();
		cv.put("channels", channels);
		
		return _db.update("RX_settings", cv, "_id="+id, null);
	}
	
	public int updateEMail (long id,String eMail, int eMailSetting) {
		ContentValues cv = new ContentValues();
		cv.put("EMAIL", eMail);
		cv.put("EMAIL_SETTING", eMailSetting);
		
		return _db.update("RX_settings", cv, "_id="+id, null);
	}
    
    /**
     * Writes the flag as 1 or 0. This is the only method that can set it back to 0 on an existing
     * row.
     */
    public int updatePWModifyCheck (long id, boolean modified) {
        ContentValues cv = new ContentValues();
        cv.put("password_is_modified", (modified) ? 1 : 0);
        
        return _db.update("RX_settings", cv, "_id="+id, null);
    }
}
