/*
 * Keeps a local SQLite cache named gtsManager with two tables: alerts keyed by event_id, and
 * vehicle position events stored per device. addListAlert and addListEvent parse a JSON array from
 * a message body into rows. addListAlert only appends alerts whose id is above the current maximum
 * (getLastIndex). addListEvent empties the event table and reloads it, using the GPS time in
 * seconds as a per-device index checked through getLastEventIndex. Read methods rebuild AlertData
 * and EventData by column position, and use correlated count subqueries to keep only the newest
 * alert per group or the newest few events per device.
 */
package mg.araka.araka.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.araka.araka.object.AlertData;
import mg.araka.araka.object.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String LOG = "DatabaseHelper";

	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "gtsManager";

	// Table Names
	private static final String TABLE_ALERT = "alert";
	private static final String TABLE_EVENT = "event";

	// Alert Table - column names
	private static final String KEY_EVENTID = "event_id";
	private static final String KEY_USERID = "user_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_EVENT_DESC = "event_desc";
	private static final String KEY_NOTIF_SYSTEM = "notify_system";
	private static final String KEY_NOTIF_ARROW = "notify_arrow";
	private static final String KEY_NOTIF_AR_COLOR = "notify_arrow_color";
	private static final String KEY_NOTIF_OHC = "notify_ohc";
	private static final String KEY_NOTIF_OHC_COLOR = "notify_ohc_color";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_DT_SERVER = "dt_server";
	private static final String KEY_DT_TRACKER = "dt_tracker";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_ALTITUDE = "altitude";
	private static final String KEY_ANGLE = "angle";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_FUELLEVEL = "fuel";
	private static final String KEY_RPM = "rpm";
	private static final String KEY_ENGINETEMP = "temp";
	private static final String KEY_PARAMS = "params";
	/**
	 * Column called name, filled from AlertData.getName() in addAlert and from the JSON field name
	 * in addListAlert.
	 */
	private static final String KEY_DEVICEID = "name";
	/**
	 * Group column; getAllAlert, getAlertCount and getAllAlertInGroup all select by it.
	 */
	private static final String KEY_GROUPE = "grp";

	// Table Create Statements
	// Alert table create statement
	private static final String CREATE_TABLE_ALERT = "CREATE TABLE "
			+ TABLE_ALERT + "(" + KEY_EVENTID + " INTEGER PRIMARY KEY,"
			+ KEY_USERID + " TEXT," + KEY_TYPE + " INTEGER," + KEY_EVENT_DESC
			+ " TEXT," + KEY_NOTIF_SYSTEM + " TEXT," + KEY_NOTIF_ARROW
			+ " TEXT," + KEY_NOTIF_AR_COLOR + " TEXT," + KEY_NOTIF_OHC
			+ " TEXT," + KEY_NOTIF_OHC_COLOR + " TEXT," + KEY_IMEI + " TEXT,"
			+ KEY_DT_SERVER + " TEXT," + KEY_DT_TRACKER + " TEXT," + KEY_LAT
			+ " DOUBLE," + KEY_LNG + " DOUBLE," + KEY_ALTITUDE + " DOUBLE,"
			+ KEY_ANGLE + " INTEGER," + KEY_SPEED + " INTEGER," + KEY_FUELLEVEL
			+ " DOUBLE," + KEY_RPM + " DOUBLE," + KEY_ENGINETEMP + " DOUBLE,"
			+ KEY_PARAMS + " TEXT," + KEY_DEVICEID + " TEXT," + KEY_GROUPE
			+ " INTEGER" + ")";

	// Event table
	private static final String KEY_EVENT_ID = "autoindex";
	private static final String KEY_EVENT_ACCOUNTID = "accountid";
	private static final String KEY_EVENT_DEVICEID = "deviceid";
	private static final String KEY_EVENT_TIMESTAMP = "timestamp";
	private static final String KEY_EVENT_LAT = "latitude";
	private static final String KEY_EVENT_LNG = "longitude";
	private static final String KEY_EVENT_SPEED = "speedKPH";
	private static final String KEY_EVENT_HEAD = "heading";
	private static final String KEY_EVENT_ALT = "altitude";
	private static final String KEY_EVENT_NAME = "name";
	private static final String KEY_EVENT_PLATE = "plate";
	private static final String KEY_EVENT_STATUS = "status";
	private static final String KEY_EVENT_ODO = "odometerKM";
	private static final String KEY_EVENT_ICON = "icon";
	private static final String KEY_EVENT_ADDRESS = "address";
	private static final String KEY_EVENT_LASTUPD = "lastupdtime";
	private static final String KEY_EVENT_FUELLEVEL = "fuellevel";
	private static final String KEY_EVENT_RPM = "rpm";
	private static final String KEY_EVENT_ENGINETEMP = "engtemp";
	private static final String KEY_EVENT_TANK = "tank";
	private static final String KEY_EVENT_FUELCOST = "fuelcost";
	private static final String KEY_EVENT_CONNECT = "connect";

	
	/**
	 * autoindex is neither a key nor unique, so several rows may share an (autoindex, deviceid)
	 * pair. The column order here fixes the cursor indexes read in getLastEvent and
	 * getDeviceLastEvent.
	 */
	private static final String CREATE_TABLE_EVENT = "CREATE TABLE "
			+ TABLE_EVENT + "(" + KEY_EVENT_ID + " INTEGER," + KEY_EVENT_ACCOUNTID
			+ " TEXT," + KEY_EVENT_DEVICEID + " TEXT," + KEY_EVENT_TIMESTAMP
			+ " TEXT," + KEY_EVENT_LAT + " DOUBLE," + KEY_EVENT_LNG
			+ " DOUBLE," + KEY_EVENT_SPEED + " INTEGER," + KEY_EVENT_HEAD
			+ " INTEGER," + KEY_EVENT_ALT + " INTEGER," + KEY_EVENT_ODO
			+ " DOUBLE," + KEY_EVENT_NAME + " TEXT," + KEY_EVENT_STATUS
			+ " TEXT," + KEY_EVENT_ICON + " TEXT," + KEY_EVENT_ADDRESS
			+ " TEXT," + KEY_EVENT_CONNECT + " INTEGER," + KEY_EVENT_PLATE
			+ " TEXT," + KEY_EVENT_LASTUPD + " TEXT," + KEY_EVENT_FUELLEVEL
			+ " DOUBLE," + KEY_EVENT_RPM + " DOUBLE," + KEY_EVENT_ENGINETEMP
			+ " DOUBLE," + KEY_EVENT_TANK + " DOUBLE," + KEY_EVENT_FUELCOST
			+ " DOUBLE" + ")";
	
	
	// Create index
	private static final String CREATE_INDEX_EVENT = "CREATE INDEX index_1 ON "
			+ TABLE_EVENT + "(" + KEY_EVENT_ID + "," + KEY_EVENT_DEVICEID
			+ ");";
	
	/**
	 * Nothing is opened here; SQLiteOpenHelper opens the file on the first getWritableDatabase or
	 * getReadableDatabase call. At that point it runs onCreate for a new file, or onUpgrade when
	 * the stored version is below DATABASE_VERSION.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create tablesAlert
		db.execSQL(CREATE_TABLE_ALERT);
		// Create tableEvent
		db.execSQL(CREATE_TABLE_EVENT);
		
		// Must run after CREATE_TABLE_EVENT because the index refers to that table. It covers the
		// autoindex plus deviceid lookup done by isEventExist.
		db.execSQL(CREATE_INDEX_EVENT);
	}

	/**
	 * Any upward version change, for example from 2 to 3, discards every cached alert and event
	 * rather than migrating them. Dropping the event table also drops index_1, so onCreate can
	 * recreate it without a name clash.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);

		// create new tables
		onCreate(db);
	}

	// Creating Alert
	public void addAlert(AlertData alert) {

		// event_id is INTEGER PRIMARY KEY, so an alert whose id is already stored is not added.
		// SQLiteDatabase.insert reports that by returning -1 rather than throwing, and the
		// transaction below still commits.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();

		values.put(KEY_EVENTID, alert.getEventID());
		values.put(KEY_USERID, alert.getUserId());
		values.put(KEY_TYPE, alert.getType());
		values.put(KEY_EVENT_DESC, alert.getEventDesc());
		values.put(KEY_NOTIF_SYSTEM, alert.getNotifySystem());
		values.put(KEY_NOTIF_ARROW, alert.getNotifyArrow());
		values.put(KEY_NOTIF_AR_COLOR, alert.getNotifyArrowColor());
		values.put(KEY_NOTIF_OHC, alert.getNotifyOhc());
		values.put(KEY_NOTIF_OHC_COLOR, alert.getNotifyOhcColor());
		values.put(KEY_IMEI, alert.getImei());
		values.put(KEY_DT_SERVER, alert.getDtServer());
		values.put(KEY_DT_TRACKER, alert.getDtTracker());
		values.put(KEY_LAT, alert.getLat());
		values.put(KEY_LNG, alert.getLng());
		values.put(KEY_ALTITUDE, alert.getAltitude());
		values.put(KEY_ANGLE, alert.getAngle());
		values.put(KEY_SPEED, alert.getSpeed());
		values.put(KEY_PARAMS, alert.getParams());
		values.put(KEY_DEVICEID, alert.getName());
		values.put(KEY_GROUPE, alert.getGroup());
		values.put(KEY_FUELLEVEL, alert.getFuelLevel());
		values.put(KEY_RPM, alert.getRpm());
		values.put(KEY_ENGINETEMP, alert.getEngineTemp());
		db.insert(TABLE_ALERT, null, values);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Expects a JSON array of objects carrying every key read below, since getString throws
	 * JSONException for a missing key. Numeric fields may arrive as JSON strings or numbers:
	 * getString turns a number into text, and valueOf parses it back.
	 */
	public void addListAlert(String messageBody) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		// The threshold is read once, before the loop and inside the open transaction;
		// getLastIndex leaves the database open, which this relies on. Example: with a stored
		// maximum of 41 and batch ids 40, 42 and 45, only 42 and 45 are inserted, whatever their
		// order in the array.
		int lastIndex = getLastIndex();

		try {
			// get events after lastIndex
			JSONArray alertArray = new JSONArray(messageBody);
			for (int i = 0; i < alertArray.length(); i++) {
				JSONObject alertObject = (JSONObject) alertArray.get(i);

				// A non-numeric field ends the batch like a JSON error, so the transaction is still
				// closed.
				int eventId = Integer.valueOf(alertObject
						.getString("event_id"));

				if (eventId > lastIndex) {
					ContentValues values = new ContentValues();

					values.put(KEY_EVENTID,
							Integer.valueOf(alertObject.getString("event_id")));
					values.put(KEY_USERID, alertObject.getString("user_id"));
					values.put(KEY_TYPE,
							Integer.valueOf(alertObject.getString("type")));
					values.put(KEY_EVENT_DESC,
							alertObject.getString("event_desc"));
					values.put(KEY_NOTIF_SYSTEM,
							alertObject.getString("notify_system"));
					values.put(KEY_NOTIF_ARROW,
							alertObject.getString("notify_arrow"));
					values.put(KEY_NOTIF_AR_COLOR,
							alertObject.getString("notify_arrow_color"));
					values.put(KEY_NOTIF_OHC,
							alertObject.getString("notify_ohc"));
					values.put(KEY_NOTIF_OHC_COLOR,
							alertObject.getString("notify_ohc_color"));
					values.put(KEY_IMEI, alertObject.getString("imei"));
					values.put(KEY_DT_SERVER,
							alertObject.getString("dt_server"));
					values.put(KEY_DT_TRACKER,
							alertObject.getString("dt_tracker"));
					values.put(KEY_LAT,
							Double.valueOf(alertObject.getString("lat")));
					values.put(KEY_LNG,
							Double.valueOf(alertObject.getString("lng")));
					values.put(KEY_ALTITUDE,
							Double.valueOf(alertObject.getString("altitude")));
					values.put(KEY_ANGLE,
							Integer.valueOf(alertObject.getString("angle")));
					values.put(KEY_SPEED,
							Integer.valueOf(alertObject.getString("speed")));
					values.put(KEY_PARAMS, alertObject.getString("params"));
					values.put(KEY_DEVICEID, alertObject.getString("name"));
					values.put(KEY_GROUPE,
							Integer.valueOf(alertObject.getString("group")));
					values.put(KEY_FUELLEVEL,
							Double.valueOf(alertObject.getString("fuel")));
					values.put(KEY_RPM,
							Double.valueOf(alertObject.getString("rpm")));
					values.put(KEY_ENGINETEMP,
							Double.valueOf(alertObject.getString("temp")));
					// An id repeated within one batch hits the primary key. insert then returns -1
					// instead of throwing, so the loop carries on with the next element.
					db.insert(TABLE_ALERT, null, values);
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

		// Also reached after a caught exception, so rows inserted before the failing element are
		// committed and the rest of the batch is dropped.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Precondition: a row with this event_id must exist (checkAlert can test this). moveToFirst's
	 * result is ignored, so reading columns from an empty cursor throws.
	 */
	public AlertData getAlert(int eventId) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_ALERT, new String[] { KEY_EVENTID,
				KEY_USERID, KEY_EVENT_DESC, KEY_IMEI, KEY_DT_TRACKER, KEY_LAT,
				KEY_LNG, KEY_ALTITUDE, KEY_ANGLE, KEY_SPEED, KEY_DEVICEID,
				KEY_GROUPE, KEY_FUELLEVEL, KEY_RPM, KEY_ENGINETEMP },
				KEY_EVENTID + "=?", new String[] { String.valueOf(eventId) },
				null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// These indexes follow the projection array above, not the table order. For example, 2 is
		// event_desc, 11 is grp and 14 is temp, so changing the projection means renumbering every
		// argument.
		AlertData data = new AlertData(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), Double.parseDouble(cursor.getString(5)),
				Double.parseDouble(cursor.getString(6)),
				Double.parseDouble(cursor.getString(7)),
				Integer.parseInt(cursor.getString(8)),
				Integer.parseInt(cursor.getString(9)), cursor.getString(10),
				Integer.parseInt(cursor.getString(11)),
				Double.parseDouble(cursor.getString(12)),
				Double.parseDouble(cursor.getString(13)),
				Double.parseDouble(cursor.getString(14)));

		cursor.close();
		db.close();
		return data;
	}

	public boolean checkAlert(int eventId) {
		// eventId is an int concatenated into the SQL, so it needs no quoting. LIMIT 1 makes the
		// count either 0 or 1.
		String countQuery = "SELECT * FROM " + TABLE_ALERT
				+ " WHERE event_id=" + eventId + " LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	// Getting the latest alert of each group
	public List<AlertData> getAllAlert() {
		List<AlertData> AlertList = new ArrayList<AlertData>();
		SQLiteDatabase db = this.getWritableDatabase();

		// Keeps each alert that has at most one same-group alert (itself) with a later dt_tracker,
		// or the same dt_tracker and an equal or higher event_id, that is, the newest alert per
		// group. dt_tracker is TEXT, so "newest" means the largest string.
		String selectQuery = "SELECT * FROM " + TABLE_ALERT
				+ " WHERE (SELECT count(*) FROM " + TABLE_ALERT
				+ " AS E WHERE E." + KEY_GROUPE + "=" + TABLE_ALERT + "."
				+ KEY_GROUPE + " AND (E." + KEY_DT_TRACKER + ">" + TABLE_ALERT
				+ "." + KEY_DT_TRACKER + " OR (E." + KEY_DT_TRACKER + "=" + TABLE_ALERT
				+ "." + KEY_DT_TRACKER + " AND E." + KEY_EVENTID + ">=" + TABLE_ALERT
				+ "." + KEY_EVENTID + "))) "
				+ "<=1";
		// Example for one group holding rows (dt "10:00", id 3), (dt "10:00", id 7) and (dt
		// "09:00", id 9). Id 7 counts only itself, giving 1, and is kept. Id 3 also counts id 7,
		// giving 2, and is dropped. Id 9 counts all three and is dropped. A row with NULL grp or
		// NULL dt_tracker matches no row, not even itself, so its count is 0 and it is always
		// kept.
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				AlertData alert = new AlertData();
				// SELECT * returns columns in CREATE_TABLE_ALERT order, so 0 is event_id and 22 is
				// grp. Reordering the table definition shifts every index used here and in
				// getAllAlertInGroup.
				alert.setEventID(Integer.parseInt(cursor.getString(0)));
				alert.setUserId(cursor.getString(1));
				alert.setType(Integer.parseInt(cursor.getString(2)));
				alert.setEventDesc(cursor.getString(3));
				alert.setNotifySystem(cursor.getString(4));
				alert.setNotifyArrow(cursor.getString(5));
				alert.setNotifyArrowColor(cursor.getString(6));
				alert.setNotifyOhc(cursor.getString(7));
				alert.setNotifyOhcColor(cursor.getString(8));
				alert.setImei(cursor.getString(9));
				alert.setDtServer(cursor.getString(10));
				alert.setDtTracker(cursor.getString(11));
				// lat and lng are read as doubles directly, while the other numeric columns go
				// through getString and a parse. A NULL in one of the parsed columns therefore
				// throws here.
				alert.setLat(cursor.getDouble(12));
				alert.setLng(cursor.getDouble(13));
				alert.setAltitude(Double.parseDouble(cursor.getString(14)));
				alert.setAngle(Integer.parseInt(cursor.getString(15)));
				alert.setSpeed(Integer.parseInt(cursor.getString(16)));
				alert.setFuelLevel(Double.parseDouble(cursor.getString(17)));
				alert.setRpm(Double.parseDouble(cursor.getString(18)));
				alert.setEngineTemp(Double.parseDouble(cursor.getString(19)));
				alert.setParams(cursor.getString(20));
				alert.setName(cursor.getString(21));
				alert.setGroup(Integer.parseInt(cursor.getString(22)));

				AlertList.add(alert);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return AlertList;
	}

	// Getting All Alerts of a group
	public List<AlertData> getAllAlertInGroup(int group) {
		List<AlertData> AlertList = new ArrayList<AlertData>();
		// group is an int concatenated into the SQL, so no binding is needed. Unlike getAllAlert,
		// every alert of the group is returned, not just the newest.
		String selectQuery = "SELECT  * FROM " + TABLE_ALERT + " WHERE "
				+ KEY_GROUPE + "=" + group;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				AlertData alert = new AlertData();
				alert.setEventID(Integer.parseInt(cursor.getString(0)));
				alert.setUserId(cursor.getString(1));
				alert.setType(Integer.parseInt(cursor.getString(2)));
				alert.setEventDesc(cursor.getString(3));
				alert.setNotifySystem(cursor.getString(4));
				alert.setNotifyArrow(cursor.getString(5));
				alert.setNotifyArrowColor(cursor.getString(6));
				alert.setNotifyOhc(cursor.getString(7));
				alert.setNotifyOhcColor(cursor.getString(8));
				alert.setImei(cursor.getString(9));
				alert.setDtServer(cursor.getString(10));
				alert.setDtTracker(cursor.getString(11));
				alert.setLat(cursor.getDouble(12));
				alert.setLng(cursor.getDouble(13));
				alert.setAltitude(Double.parseDouble(cursor.getString(14)));
				alert.setAngle(Integer.parseInt(cursor.getString(15)));
				alert.setSpeed(Integer.parseInt(cursor.getString(16)));
				alert.setFuelLevel(Double.parseDouble(cursor.getString(17)));
				alert.setRpm(Double.parseDouble(cursor.getString(18)));
				alert.setEngineTemp(Double.parseDouble(cursor.getString(19)));
				alert.setParams(cursor.getString(20));
				alert.setName(cursor.getString(21));
				alert.setGroup(Integer.parseInt(cursor.getString(22)));

				AlertList.add(alert);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return AlertList;
	}

	// Deleting single Alert
	public boolean deleteAlert(AlertData alert) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on the event id alone, and the method returns true whether or not a row was
		// removed.
		db.delete(TABLE_ALERT, KEY_EVENTID + " = ?",
				new String[] { String.valueOf(alert.getEventID()) });

		db.close();

		return true;
	}

	// delete all
	public boolean deleteAllAlert() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every alert row. The next addListAlert then starts from
		// threshold 0 and accepts every id.
		db.delete(TABLE_ALERT, null, null);
		db.close();
		return true;
	}

	// Get alert Count
	public int getAlertCount() {
		// Uses the same newest-per-group filter as getAllAlert, so the count equals the size of
		// the list that method returns. Keep the two queries identical when changing either.
		String countQuery = "SELECT * FROM " + TABLE_ALERT + " WHERE (SELECT count(*) FROM " + TABLE_ALERT
				+ " AS E WHERE E." + KEY_GROUPE + "=" + TABLE_ALERT + "."
				+ KEY_GROUPE + " AND (E." + KEY_DT_TRACKER + ">" + TABLE_ALERT
				+ "." + KEY_DT_TRACKER + " OR (E." + KEY_DT_TRACKER + "=" + TABLE_ALERT
				+ "." + KEY_DT_TRACKER + " AND E." + KEY_EVENTID + ">=" + TABLE_ALERT
				+ "." + KEY_EVENTID + "))) " + "<=1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the highest stored event_id, or 0 when the table is empty. It leaves the database
	 * open because addListAlert calls it inside its own transaction.
	 */
	public int getLastIndex() {
		int index;

		String selectQuery = "SELECT * FROM " + TABLE_ALERT
				+ " ORDER BY event_id DESC LIMIT 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.getCount() == 0) {
			index = 0;
		} else {
			cursor.moveToFirst();
			// Column 0 of SELECT * is event_id, following the table definition.
			index = cursor.getInt(0);
		}
		cursor.close();

		return index;
	}

	/*
	 * Event database
	 */
	public int getLastEventIndex(String deviceId) {
		// Returns the largest autoindex stored for this device, or 0 if it has none. addListEvent
		// calls it per element inside its open transaction, so it sees rows inserted earlier in
		// the same batch.
		int index;

		String selectQuery = "SELECT * FROM " + TABLE_EVENT + " WHERE "
				+ KEY_EVENT_DEVICEID + "=?"
				+ " ORDER BY autoindex DESC LIMIT 1";

		SQLiteDatabase db = this.getReadableDatabase();
		// The device id is bound as a parameter, so quotes in it cannot break the statement.
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(deviceId) });

		if (cursor.getCount() == 0) {
			index = 0;
		} else {
			cursor.moveToFirst();
			// Column 0 is autoindex, the GPS time in seconds that addListEvent stored.
			index = cursor.getInt(0);
		}
		cursor.close();

		return index;
	}

	public boolean isEventExist(long eventId, String deviceId) {
		// eventId is concatenated as a number while deviceId is bound. The lookup uses both
		// columns of index_1.
		String selectQuery = "SELECT * FROM " + TABLE_EVENT + " WHERE "
				+ KEY_EVENT_ID + "=" + eventId + " AND " + KEY_EVENT_DEVICEID
				+ "=?";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(deviceId) });
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return false;
		} else {
			cursor.close();
			db.close();
			return true;
		}
	}

	public void addListEvent(String messageBody) {
		// Parses lastGPSTime in the device's default time zone. The resulting seconds therefore
		// depend on that zone, but ordering within one batch is unaffected.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		SQLiteDatabase db = this.getWritableDatabase();
		// Runs before beginTransaction, so the wipe commits on its own. Every later
		// getLastEventIndex call therefore only compares against rows inserted earlier in this
		// same batch.
		db.delete(TABLE_EVENT, null, null);
		db.beginTransaction();

		try {
			JSONArray alertArray = new JSONArray(messageBody);

			for (int i = 0; i < alertArray.length(); i++) {
				JSONObject alert = (JSONObject) alertArray.get(i);
				long eventTime = 0;
				String lastseen = "";

				// Elements without lastGPSTime are skipped entirely and leave no row.
				if (alert.has("lastGPSTime")) {
					lastseen = alert.getString("lastGPSTime");
					String deviceId = alert.getString("devId");

					// the GPS time in seconds is used as the event index
					eventTime = sdf.parse(lastseen).getTime() / 1000;
					// Per device, a row is kept only when its time is later than the last one
					// stored from this batch. Example: device A at seconds 100, 50 and 120 stores
					// 100, skips 50 because 50 is not above 100, and stores 120. An equal time
					// fails the test too, so one device never gets two rows with the same
					// lastGPSTime.
					if (eventTime > getLastEventIndex(deviceId)) {
						ContentValues values = new ContentValues();
						// The same seconds value becomes autoindex, which the readers later parse
						// with Integer.parseInt.
						values.put(KEY_EVENT_ID, eventTime);
						values.put(KEY_EVENT_ACCOUNTID, alert.getString("acct"));
						values.put(KEY_EVENT_DEVICEID, alert.getString("devId"));
						values.put(KEY_EVENT_TIMESTAMP,
								alert.getString("lastGPSTime"));
						values.put(KEY_EVENT_LAT,
								Double.valueOf(alert.getString("lat")));
						values.put(KEY_EVENT_LNG,
								Double.valueOf(alert.getString("lon")));
						values.put(KEY_EVENT_ALT,
								Integer.valueOf(alert.getString("alt")));
						values.put(KEY_EVENT_HEAD,
								Integer.valueOf(alert.getString("heading")));
						values.put(KEY_EVENT_SPEED,
								Integer.valueOf(alert.getString("speed")));
						values.put(KEY_EVENT_ODO,
								Double.valueOf(alert.getString("odometer")));

						// "\u2019" and "'" are replaced by spaces in the address
						String address = alert.getString("address")
								.replaceAll("\u2019", " ").replaceAll("'", " ");
						values.put(KEY_EVENT_ADDRESS, address);
						values.put(KEY_EVENT_NAME, alert.getString("name"));
						values.put(KEY_EVENT_STATUS, alert.getString("status"));
						values.put(KEY_EVENT_ICON, alert.getString("icon"));
						// cn is stored as text, and the column's INTEGER affinity turns numeric
						// text such as "1" into an integer. getLastEvent later reads it back with
						// parseInt.
						values.put(KEY_EVENT_CONNECT, alert.getString("cn"));
						values.put(KEY_EVENT_PLATE, alert.getString("plate"));
						values.put(KEY_EVENT_LASTUPD,
								alert.getString("lastUpdTime"));

						values.put(KEY_EVENT_FUELLEVEL,
								Double.valueOf(alert.getString("fuellevel")));
						values.put(KEY_EVENT_RPM,
								Double.valueOf(alert.getString("rpm")));
						values.put(KEY_EVENT_ENGINETEMP,
								Double.valueOf(alert.getString("engtemp")));
						values.put(KEY_EVENT_TANK,
								Double.valueOf(alert.getString("tank")));
						values.put(KEY_EVENT_FUELCOST,
								Double.valueOf(alert.getString("fuelcost")));

						db.insert(TABLE_EVENT, null, values);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reached after a caught JSONException or ParseException as well, so rows inserted before
		// the failing element are committed.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * With login, keeps each device's newest event. Otherwise it keeps up to seven, ranked by the
	 * timestamp text.
	 */
	public List<EventData> getLastEvent(boolean login) {
		List<EventData> eventList = new ArrayList<EventData>();
		String selectQuery;
		if (login) {
			// Each row counts same-device rows with a timestamp at or after its own, itself
			// included. Example: a device with timestamps t1 < t2 < t3 gives counts 3, 2 and 1, so
			// <=1 keeps only t3. For zero-padded yyyy-MM-dd HH:mm:ss strings, text order matches
			// time order.
			selectQuery = "SELECT * FROM " + TABLE_EVENT
					+ " WHERE (SELECT count(*) FROM " + TABLE_EVENT
					+ " AS E WHERE E." + KEY_EVENT_DEVICEID + "="
					+ TABLE_EVENT + "." + KEY_EVENT_DEVICEID + " AND E."
					+ KEY_EVENT_TIMESTAMP + ">=" + TABLE_EVENT + "."
					+ KEY_EVENT_TIMESTAMP + ")" + " <=1;";
		} else {
			// <=7 keeps the seven newest of each device. Devices with fewer rows keep them all.
			selectQuery = "SELECT * FROM " + TABLE_EVENT
					+ " WHERE (SELECT count(*) FROM " + TABLE_EVENT
					+ " AS E WHERE E." + KEY_EVENT_DEVICEID + "="
					+ TABLE_EVENT + "." + KEY_EVENT_DEVICEID + " AND E."
					+ KEY_EVENT_TIMESTAMP + ">=" + TABLE_EVENT + "."
					+ KEY_EVENT_TIMESTAMP + ")" + " <=7;";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Indexes follow CREATE_TABLE_EVENT order: 6 is speedKPH, 7 is heading (set as the angle)
		// and 14 is connect. The same mapping is repeated in getDeviceLastEvent.
		if (cursor.moveToFirst()) {
			do {
				EventData event = new EventData();
				event.setEventID(Integer.parseInt(cursor.getString(0)));
				event.setAccountId(cursor.getString(1));
				event.setDeviceId(cursor.getString(2));
				event.setTimestamp(cursor.getString(3));
				event.setLat(cursor.getDouble(4));
				event.setLng(cursor.getDouble(5));
				event.setSpeed(Integer.parseInt(cursor.getString(6)));
				event.setAngle(Integer.parseInt(cursor.getString(7)));
				event.setAltitude(Integer.parseInt(cursor.getString(8)));
				event.setOdometer(cursor.getDouble(9));
				event.setName(cursor.getString(10));
				event.setStatus(cursor.getString(11));
				event.setIcon(cursor.getString(12));
				event.setAddress(cursor.getString(13));
				event.setConnect(Integer.parseInt(cursor.getString(14)));
				event.setPlate(cursor.getString(15));
				event.setLastupdtime(cursor.getString(16));
				event.setFuellevel(Double.parseDouble(cursor.getString(17)));
				event.setRpm(Double.parseDouble(cursor.getString(18)));
				event.setEnginetemp(Double.parseDouble(cursor.getString(19)));
				event.setTank(Double.parseDouble(cursor.getString(20)));
				event.setFuelcost(Double.parseDouble(cursor.getString(21)));
				eventList.add(event);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return eventList;
	}
	
	public List<EventData> getDeviceLastEvent(long id , boolean login) {
		List<EventData> eventList = new ArrayList<EventData>();
		String selectQuery;
		if (login) {
			// id is concatenated unquoted and compared with the TEXT deviceid column. SQLite
			// applies TEXT affinity to the literal, so 12 matches a stored "12" but not "012".
			selectQuery = "SELECT * FROM " + TABLE_EVENT
					+ " WHERE "+ KEY_EVENT_DEVICEID + "=" + id +" AND (SELECT count(*) FROM " + TABLE_EVENT
					+ " AS E WHERE E." + KEY_EVENT_DEVICEID + "="
					+ TABLE_EVENT + "." + KEY_EVENT_DEVICEID + " AND E."
					+ KEY_EVENT_TIMESTAMP + ">=" + TABLE_EVENT + "."
					+ KEY_EVENT_TIMESTAMP + ")" + " <=1;";
		} else {
			// The strict <7 keeps at most the six newest events of this device, one fewer than
			// getLastEvent's non-login branch.
			selectQuery = "SELECT * FROM " + TABLE_EVENT
					+ " WHERE "+ KEY_EVENT_DEVICEID + "=" + id +" AND (SELECT count(*) FROM " + TABLE_EVENT
					+ " AS E WHERE E." + KEY_EVENT_DEVICEID + "="
					+ TABLE_EVENT + "." + KEY_EVENT_DEVICEID + " AND E."
					+ KEY_EVENT_TIMESTAMP + ">=" + TABLE_EVENT + "."
					+ KEY_EVENT_TIMESTAMP + ")" + " <7;";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				EventData event = new EventData();
				event.setEventID(Integer.parseInt(cursor.getString(0)));
				event.setAccountId(cursor.getString(1));
				event.setDeviceId(cursor.getString(2));
				event.setTimestamp(cursor.getString(3));
				event.setLat(cursor.getDouble(4));
				event.setLng(cursor.getDouble(5));
				event.setSpeed(Integer.parseInt(cursor.getString(6)));
				event.setAngle(Integer.parseInt(cursor.getString(7)));
				event.setAltitude(Integer.parseInt(cursor.getString(8)));
				event.setOdometer(cursor.getDouble(9));
				event.setName(cursor.getString(10));
				event.setStatus(cursor.getString(11));
				event.setIcon(cursor.getString(12));
				event.setAddress(cursor.getString(13));
				event.setConnect(Integer.parseInt(cursor.getString(14)));
				event.setPlate(cursor.getString(15));
				event.setLastupdtime(cursor.getString(16));
				event.setFuellevel(Double.parseDouble(cursor.getString(17)));
				event.setRpm(Double.parseDouble(cursor.getString(18)));
				event.setEnginetemp(Double.parseDouble(cursor.getString(19)));
				event.setTank(Double.parseDouble(cursor.getString(20)));
				event.setFuelcost(Double.parseDouble(cursor.getString(21)));
				eventList.add(event);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return eventList;
	}

	public boolean deleteAllEvent() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every event row. The index helpers then report 0 for every
		// device.
		db.delete(TABLE_EVENT, null, null);
		return true;
	}

	// Get event Count
	public int getEventCount() {
		// count(*) always yields exactly one row, 0 on an empty table, so moveToFirst and
		// getInt(0) always have a value to read.
		String countQuery = "SELECT count(*) FROM " + TABLE_EVENT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

}
