/*
 * Creates and versions the SQLite file behind the provider. onCreate builds six tables whose names
 * come from Tables and whose columns come from the contract interfaces, and onUpgrade replaces
 * them wholesale. Two helpers outside the open-helper lifecycle remove either the whole file or
 * every row. The provider creates one instance in its onCreate and reaches tables only through the
 * Tables names.
 */
package com.prideria.dssd.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.prideria.dssd.core.provider.HpContract.AlertsColumn;
import com.prideria.dssd.core.provider.HpContract.ContactColumn;
import com.prideria.dssd.core.provider.HpContract.DetailReportColumn;
import com.prideria.dssd.core.provider.HpContract.GcmHistoryColumn;
import com.prideria.dssd.core.provider.HpContract.HGeofenceColumn;
import com.prideria.dssd.core.provider.HpContract.VehicleColumn;

public class MyDatabase extends SQLiteOpenHelper {
	private static final String TAG = MyDatabase.class.getSimpleName();

	private static final String DATABASE_NAME = "tragmatix.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing file is opened,
	 * and onUpgrade here drops all data.
	 */
	private static final int CUR_DATABASE_VERSION = 5;

	
	/**
	 * Package-private so the provider can name tables; each value matches the contract path of the
	 * same table.
	 */
	interface Tables {
		String VEHICLES = "vehicles";
		String GEOFENCE = "geofence";
		String GCM_HISTORY = "gcm_history";
		String VEHICLE_ALERTS = "vehicle_alerts";
		String DETAIL_REPORT = "detail_report";
		String CONTACT = "contact";
 

	}

	private interface Triggers {

	}

	private final Context mContext;

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
		mContext = context;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(SQLiteDatabase db) {
 
		// _id uses AUTOINCREMENT, so ids only grow and are not reused after deletes, and ordering
		// by _id follows insertion order. No uniqueness is declared on name, so several rows may
		// share one; the provider's group-by on the collection collapses them.
		db.execSQL("CREATE TABLE "
				+ Tables.VEHICLES
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ VehicleColumn.NAME + " TEXT," 
				+  VehicleColumn.ASSET_ID + " TEXT,"
				+  VehicleColumn.DEVICE_EMEI + " TEXT," 
				+  VehicleColumn.DESCRIPTION + " TEXT,"
				+  VehicleColumn.DEVICE_TYPE + " TEXT," 
				+  VehicleColumn.DEVICE_SIM_PHONE_NUM + " TEXT," 
				+  VehicleColumn.ADDRESS + " TEXT," 
				+  VehicleColumn.LATITUDE + " REAL," 
				+  VehicleColumn.LONGITUDE + " REAL," 
				+  VehicleColumn.STATUS + " TEXT," 
				+  VehicleColumn.SPEED + " TEXT," 
				+  VehicleColumn.AC + " TEXT," 
				
				+  VehicleColumn.IDLE_TIME + " TEXT," 
				+  VehicleColumn.IGNITION + " TEXT," 
				+  VehicleColumn.CHARGING + " TEXT," 
				
				+  VehicleColumn.FUEL + " TEXT," 
				+  VehicleColumn.STOP_TIME + " TEXT," 
				
				+  VehicleColumn.DISTANCE_TRAVEL + " REAL," 
				+  VehicleColumn.ASSETIDS + " REAL," 
				+  VehicleColumn.IMB_ATTACH + " TEXT," 
				+  VehicleColumn.IMB_STATUS + " TEXT," 
				+  VehicleColumn.FUELPROP + " TEXT," 
				+  VehicleColumn.COARSE + " REAL," 
				+  VehicleColumn.HC1 + " TEXT," 
				+  VehicleColumn.HC2 + " TEXT," 
				+  VehicleColumn.HC3 + " TEXT," 
				+  VehicleColumn.HC4 + " TEXT," 
				+  VehicleColumn.HC5 + " TEXT," 
				+  VehicleColumn.HC6 + " TEXT," 
				+  VehicleColumn.HC7 + " TEXT," 
				+  VehicleColumn.HC8 + " TEXT," 
				+  VehicleColumn.HC9 + " TEXT," 
				+  VehicleColumn.HC10 + " TEXT," 
				+ VehicleColumn.LAST_DATE + " INTEGER"

				+ " )");

		db.execSQL("CREATE TABLE "
				+ Tables.GCM_HISTORY
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+ GcmHistoryColumn.MESSAGE + " TEXT ,"

				 + GcmHistoryColumn.VEHICLE_EMEI + " TEXT ,"

				 + GcmHistoryColumn.DATE + " INTEGER ,"+ GcmHistoryColumn.MESSAGE_TYPE + " INTEGER " + " )");

		
		db.execSQL("CREATE TABLE "
				+ Tables.DETAIL_REPORT
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+ DetailReportColumn.ADDRESS + " TEXT ,"

				 + DetailReportColumn.STARTTIME + " TEXT ,"
				
				 + DetailReportColumn.ENDTIME + " TEXT ,"

				 + DetailReportColumn.STATUS + " TEXT ," +
						 DetailReportColumn.DURATION + " TEXT ," +
								 DetailReportColumn.SPEED + " INTEGER ," +
										 DetailReportColumn.DISTANCE + " INTEGER " + " )");
		
		// Besides its own columns, the geofence table takes alert columns through
		// HGeofenceColumn's inheritance. alert_vehicle_id and name are NOT NULL, so inserts
		// lacking either make insertOrThrow fail.
		db.execSQL("CREATE TABLE "
				+ Tables.GEOFENCE
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ HGeofenceColumn.GOOGLE_ADDRESS + " TEXT ,"
				+ HGeofenceColumn.GOOGLE_NAME + " TEXT ,"
				+ HGeofenceColumn.GOOGLE_PLACE_ID + " TEXT ,"
				+ HGeofenceColumn.GEOFENCE_ID + " TEXT ,"
				+ HGeofenceColumn.VEHICLE_ID + " TEXT NOT NULL," 
				+ HGeofenceColumn.NAME + " TEXT NOT NULL,"
				+ HGeofenceColumn.LATITUDE + " REAL ,"
				+ HGeofenceColumn.LONGITUDE + " REAL ,"
				+HGeofenceColumn.RADIUS + " REAL ,"
				+HGeofenceColumn.TRANSITION_TYPE + " INTEGER ,"
				+ HGeofenceColumn.EXPIRATION_DATE + " INTEGER ,"
				+ HGeofenceColumn.CREATED_DATE + " INTEGER ,"

				+ HGeofenceColumn.ALERT_AT_GEOFENCE_IN + " INTEGER ,"
				+HGeofenceColumn.ALERT_AT_GEOFENCE_OUT+ " INTEGER ,"
				+ HGeofenceColumn.BY_EMAIL + " INTEGER ,"
				+ HGeofenceColumn.BY_GCM + " INTEGER ,"
				+ HGeofenceColumn.BY_SMS+ " INTEGER )"

		);
		// With ON CONFLICT REPLACE, inserting a row whose alert_vehicle_id and vehicle_key equal
		// those of an existing row deletes the old row and stores the new one under a fresh _id,
		// instead of raising an error. Rows whose vehicle_key is NULL never clash, because SQL
		// treats NULLs as distinct.
		db.execSQL("CREATE TABLE "
				+ Tables.VEHICLE_ALERTS
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AlertsColumn.VEHICLE_ID
				+ " INTEGER NOT NULL, "
				+ AlertsColumn.ALERT_VEHICLE_KEY
				+ " TEXT, "
				+ AlertsColumn.ALERT_AT_AC_OFF
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_AC_ON
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_GEOFENCE_IN
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_GEOFENCE_OUT
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_IGNITION_ON
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_IGNITION_OFF
				+ " INTEGER, "
				+ AlertsColumn.ALERT_ON_FUEL_REFILLING
				+ " INTEGER, "
				+ AlertsColumn.ALERT_ON_FUEL_WITHDRAW
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_OVERSPEED
				+ " INTEGER, "
				+ AlertsColumn.ALERT_AT_SOS
				+ " INTEGER, "
				+ AlertsColumn.OVERSPEED_VALUE
				+ " INTEGER, "
				+ AlertsColumn.GEOFENCE_ID
				+ " INTEGER, "
				+ AlertsColumn.BY_EMAIL + " INTEGER, "
				+ AlertsColumn.BY_GCM
				+ " INTEGER, "
				+ AlertsColumn.BY_SMS
				+ " INTEGER, "
				+ AlertsColumn.EMAIL_ID + " TEXT, "
				+ AlertsColumn.SMS_NUMBER + " TEXT, " + "UNIQUE ("
				+ AlertsColumn.VEHICLE_ID + "," + AlertsColumn.ALERT_VEHICLE_KEY
				+ ") ON CONFLICT REPLACE)");

		
		db.execSQL("CREATE TABLE "
				+ Tables.CONTACT
				+ " ("
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+ ContactColumn.CONTACT_ID + " TEXT ,"

				 + ContactColumn.CONTACT_TYPE + " TEXT " + " )");


	}

	/** {@inheritDoc} */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any stored version other than the current one drops all six tables and has onCreate
		// rebuild them, so no rows survive an upgrade. IF EXISTS lets this run even when a table
		// is absent.
		int curVersion = oldVersion;

		  if (curVersion != CUR_DATABASE_VERSION) {
           	    db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLES);
            	db.execSQL("DROP TABLE IF EXISTS " + Tables.GEOFENCE);
            	db.execSQL("DROP TABLE IF EXISTS " + Tables.GCM_HISTORY);
            	db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE_ALERTS);
            	db.execSQL("DROP TABLE IF EXISTS " + Tables.DETAIL_REPORT);
            	db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTACT);
            	
           	    onCreate(db);

        }


	}

	/**
	 * Removes the database file through the Context by name.
	 */
	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	
	/**
	 * Empties every table but keeps the schema. AUTOINCREMENT counters are not reset, so new rows
	 * continue from the old highest _id. It writes directly rather than through the provider, so
	 * no content observers are notified. It also closes the database, which the helper reopens on
	 * the next get...Database call.
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + MyDatabase.Tables.VEHICLES);
		db.execSQL("delete from " + MyDatabase.Tables.GEOFENCE);
		db.execSQL("delete from " + MyDatabase.Tables.GCM_HISTORY);
		db.execSQL("delete from " + MyDatabase.Tables.VEHICLE_ALERTS);
		db.execSQL("delete from " + MyDatabase.Tables.DETAIL_REPORT);
		db.execSQL("delete from " + MyDatabase.Tables.CONTACT);
 		
		db.close();

	}

}
