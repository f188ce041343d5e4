/*
 * Defines the provider's contract: the authority, one path and content URI per table, and the
 * column names, SQL types, projections and sort orders that callers and MyDatabase share. Each
 * table has a column interface extending BaseColumns, which contributes _id, and a class
 * implementing it that adds the collection URI and a buildUri/getId pair. buildUri appends one
 * segment to the collection URI and getId reads that segment back, so the two are inverses for the
 * provider's single-row paths. The path strings must stay equal to the literals registered in the
 * provider's UriMatcher and the names in MyDatabase.Tables.
 */
package com.prideria.dssd.core.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

public class HpContract {

	/**
	 * Used by the provider's UriMatcher as the authority that every registered path must carry.
	 */
	public static final String CONTENT_AUTHORITY = "com.dssd.provider.dssd";

	/**
	 * The content scheme plus authority; each CONTENT_URI below appends exactly one path to it.
	 */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	public static final String PATH_VEHICLE = "vehicles";
	public static final String PATH_GCM_HISTORY = "gcm_history";
	public static final String PATH_GEOFENCE = "geofence";
	public static final String PATH_VEHICLE_ALERTS = "vehicle_alerts";

	public static final String PATH_DETAIL_REPORT = "detail_report";
	
	public static final String PATH_CONTACT = "contact";

	/**
	 * Column names for the vehicles table; the trailing comments give the SQL type MyDatabase
	 * declares for each.
	 */
	public interface VehicleColumn extends BaseColumns {

		// SqlColumn// ValueType
		public static final String NAME = "name";// TEXT
		public static final String ASSET_ID = "asset_id";// TEXT
		public static final String DEVICE_EMEI = "emei";// TEXT

		public static final String DESCRIPTION = "description";// TEXT
		public static final String DEVICE_TYPE = "Device_Type";// TEXT
		public static final String DEVICE_SIM_PHONE_NUM = "device_sim_phone_num";// TEXT
		public static final String ADDRESS = "address";// TEXT

		public static final String LATITUDE = "latitude";// REAL
		public static final String LONGITUDE = "longitude";// REAL
		public static final String STATUS = "status";// TEXT
		public static final String SPEED = "speed";// TEXT
		public static final String AC = "ac";// TEXT
		public static final String IDLE_TIME = "idle_time";// TEXT

		public static final String IGNITION = "ignition";// TEXT
		public static final String CHARGING = "charging";// TEXT
		public static final String FUEL = "fuel";// TEXT
		public static final String STOP_TIME = "stop_time";// TEXT

		public static final String DISTANCE_TRAVEL = "distance_travel";// REAL
		public static final String ASSETIDS = "assetids";// REAL
		public static final String IMB_ATTACH = "imb_attach";// TEXT
		public static final String IMB_STATUS = "imb_status";// TEXT

		public static final String FUELPROP = "fuelprop";// TEXT
		public static final String COARSE = "coarse";// REAL

		/**
		 * Stored as INTEGER and sorted descending by Vehicle.DATE_SORT_ORDER.
		 */
		public static final String LAST_DATE = "last_date";// INTEGER
		
		public static final String HC1 = "hc1";// TEXT
		public static final String HC2 = "hc2";// TEXT
		public static final String HC3 = "hc3";// TEXT
		public static final String HC4 = "hc4";// TEXT
		public static final String HC5 = "hc5";// TEXT
		public static final String HC6 = "hc6";// TEXT
		public static final String HC7 = "hc7";// TEXT
		public static final String HC8 = "hc8";// TEXT
		public static final String HC9 = "hc9";// TEXT
		public static final String HC10 = "hc10";// TEXT

		
	}

	public static final class Vehicle implements VehicleColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_VEHICLE).build();

		/**
		 * Ready-made projections; every name in them is a column created in the vehicles table,
		 * and each includes _id.
		 */
		public static String[] homeProject = { DEVICE_EMEI, _ID, ASSET_ID,
				DEVICE_TYPE, NAME,
				LAST_DATE, DESCRIPTION, ADDRESS, STATUS, ASSETIDS, IMB_ATTACH,
				IMB_STATUS, SPEED, FUEL, AC, FUELPROP, DISTANCE_TRAVEL };

		public static String[] NewhomeProject = { NAME, _ID, STATUS,
				ASSET_ID, DEVICE_TYPE,
				LAST_DATE, ADDRESS, LATITUDE, LONGITUDE,
				ASSETIDS, IMB_ATTACH, IMB_STATUS, SPEED, FUEL, AC, FUELPROP,
				DISTANCE_TRAVEL };
		
		public static String[] homeProjectTemp = { _ID, NAME, LAST_DATE, DESCRIPTION,
				ADDRESS, DEVICE_SIM_PHONE_NUM, DEVICE_EMEI, DEVICE_TYPE, LATITUDE,
				LONGITUDE, STATUS ,SPEED, HC1, HC2,
				HC3, HC4, HC5, HC6, HC7, HC8, HC9, HC10
		};

	

		/**
		 * The first entry is an aggregate aliased back to _id. When the whole vehicles collection
		 * is queried, the provider groups by name, and SQLite takes the other bare columns from
		 * the row holding max(_id). Example: rows with _id 3 and 8, both named "T1", return one
		 * row with _id 8 and row 8's values.
		 */
		public static String[] mapProjection = { "max("
				+ VehicleColumn._ID + ") as " + VehicleColumn._ID, NAME, LAST_DATE, DESCRIPTION,
				ADDRESS, DEVICE_SIM_PHONE_NUM, DEVICE_EMEI, DEVICE_TYPE, LATITUDE,
				LONGITUDE, STATUS, SPEED, IDLE_TIME, IGNITION,
				STOP_TIME, CHARGING, FUEL, DISTANCE_TRAVEL, COARSE, HC1, HC2,
				HC3, HC4, HC5, HC6, HC7, HC8, HC9, HC10
		};
		
		public static String[] mapProjectionSec = { _ID, NAME, LAST_DATE, DESCRIPTION,
			ADDRESS, DEVICE_SIM_PHONE_NUM, DEVICE_EMEI, DEVICE_TYPE, LATITUDE,
			LONGITUDE, STATUS ,SPEED, HC1, HC2,
			HC3, HC4, HC5, HC6, HC7, HC8, HC9, HC10

		      };

		/**
		 * Newest first by _id, since AUTOINCREMENT makes _id grow with each insert.
		 */
		public static final String ID_SORT_ORDER = _ID + " DESC";

		public static final String DATE_SORT_ORDER = LAST_DATE + " DESC";

		/**
		 * Example: buildUri("T1") gives the vehicles URI with "/T1" appended, and the provider
		 * then filters vehicles by name = "T1".
		 */
		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		/**
		 * Path segments exclude the authority, so index 0 is the table path and index 1 the key. A
		 * URI with only the table path makes List.get throw IndexOutOfBoundsException.
		 */
		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}
		
		public static final int Vehicle = 1;
	}

	/**
	 * Alert setting columns. MyDatabase declares the INTEGER flags and the unique pair of
	 * alert_vehicle_id and vehicle_key, and HGeofenceColumn inherits these names.
	 */
	public interface AlertsColumn extends BaseColumns {
		// SqlColumn// ValueType
		public static final String VEHICLE_ID = "alert_vehicle_id";// INTEGER

		public static final String ALERT_VEHICLE_KEY = "vehicle_key";// TEXT

		public static final String ALERT_AT_AC_ON = "AlertAtAcOn";// INTEGER

		public static final String ALERT_AT_AC_OFF = "AlertAtAcOff";// INTEGER

		public static final String ALERT_AT_GEOFENCE_IN = "AlertAtGeofenceIn";// INTEGER
		public static final String ALERT_AT_GEOFENCE_OUT = "AlertAtGeofenceOut";// INTEGER

		public static final String ALERT_AT_IGNITION_ON = "AlertAtIgnitionOn";// INTEGER
		public static final String ALERT_AT_IGNITION_OFF = "AlertAtIgnitionOff";// INTEGER

		public static final String ALERT_ON_FUEL_REFILLING = "AlertOnFuelRefilling";// INTEGER
		public static final String ALERT_ON_FUEL_WITHDRAW = "AlertOnFuelWithdraw";// INTEGER

		public static final String ALERT_AT_OVERSPEED = "AlertAtOverSpeed";// INTEGER
		public static final String ALERT_AT_SOS = "AlertAtSos";// INTEGER

		public static final String OVERSPEED_VALUE = "OverSpeedValue";// INTEGER

		/**
		 * Its value "GeofenceId" differs from HGeofenceColumn.GEOFENCE_ID; inside the geofence
		 * types, the nearer declaration hides this one.
		 */
		public static final String GEOFENCE_ID = "GeofenceId";// INTEGER

		public static final String BY_EMAIL = "by_email";// INTEGER
		public static final String BY_SMS = "by_sms";// INTEGER
		public static final String BY_GCM = "by_gcm";// INTEGER
		public static final String EMAIL_ID = "emailid";// TEXT
		public static final String SMS_NUMBER = "sms_numbers";// TEXT

	}

	public interface ContactColumn extends BaseColumns {

		public static final String CONTACT_ID = "contactid";// TEXT
		public static final String CONTACT_TYPE = "contacttype";// TEXT

	}

	/**
	 * Extends AlertsColumn so the geofence table can reuse alert names such as VEHICLE_ID,
	 * BY_EMAIL and the geofence in/out flags. NAME, LATITUDE and LONGITUDE use the same literals
	 * as the vehicle columns but are separate constants.
	 */
	public interface HGeofenceColumn extends BaseColumns, AlertsColumn {

		public static final String GOOGLE_ADDRESS = "google_address";// TEXT
		public static final String GOOGLE_NAME = "google_name";// TEXT
		public static final String GOOGLE_PLACE_ID = "google_place_id";// TEXT
		/**
		 * Hides AlertsColumn.GEOFENCE_ID, so HGeofenceColumn.GEOFENCE_ID and unqualified uses in
		 * HGeofence resolve to "geofence_id". The provider keys single-geofence URIs on this
		 * column.
		 */
		public static final String GEOFENCE_ID = "geofence_id";// TEXT

		public static final String NAME = "name";// TEXT
		public static final String LATITUDE = "latitude";// REAL
		public static final String LONGITUDE = "longitude";// REAL
		public static final String RADIUS = "radius";// REAL
		public static final String TRANSITION_TYPE = "transition_type";// INTEGER
		public static final String EXPIRATION_DATE = "expiration_date";// INTEGER

		public static final String CREATED_DATE = "created_date";// INTEGER

	}

	public static class HGeofence implements HGeofenceColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_GEOFENCE).build();

		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}

	}

	public interface GcmHistoryColumn extends BaseColumns {

		public static final String MESSAGE = "message";// TEXT

		public static final String VEHICLE_EMEI = "vehicle_emei";// TEXT

		/**
		 * Named DATE in Java but stored as the created_date column; GcmHistory sorts on it newest
		 * first.
		 */
		public static final String DATE = "created_date";// INTEGER

		public static final String MESSAGE_TYPE = "message_type";// INTEGER

	}

	public static class GcmHistory implements GcmHistoryColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_GCM_HISTORY).build();

		public static final String DATE_SORT_ORDER = DATE + " DESC";

		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}

	}

	public interface DetailReportColumn extends BaseColumns {

		public static final String ADDRESS = "address";// TEXT
		public static final String STARTTIME = "starttime";// TEXT
		public static final String ENDTIME = "endtime";// TEXT
		public static final String STATUS = "status";// TEXT
		public static final String DURATION = "duration";// TEXT
		public static final String SPEED = "speed";// INTEGER
		public static final String DISTANCE = "distance";// INTEGER

	}

	public static class DetailReport implements DetailReportColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_DETAIL_REPORT).build();

		/**
		 * STARTTIME is a TEXT column, so this orders by string comparison, not by parsed time.
		 */
		public static final String DATE_SORT_ORDER = STARTTIME + " DESC";

		/**
		 * Projects a subset of detail_report; endtime, duration and distance are left out.
		 */
		public static String[] reportProject = { STARTTIME, _ID, STATUS,
				SPEED, ADDRESS };

		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}

	}

	public static class Contact implements ContactColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_CONTACT).build();

		
		/**
		 * The provider matches the appended segment against the contact's _id.
		 */
		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}

	}

	/**
	 * Single-row URIs for this class filter vehicle_alerts on _id, not on the alert_vehicle_id
	 * column.
	 */
	public static class VehicleAlerts implements AlertsColumn {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_VEHICLE_ALERTS).build();

		public static Uri buildUri(String vehicleId) {

			return CONTENT_URI.buildUpon().appendPath(vehicleId).build();
		}

		public static String getId(Uri uri) {
			List<String> pathSegmentList = uri.getPathSegments();
			return pathSegmentList.get(1);
		}

	}

}
