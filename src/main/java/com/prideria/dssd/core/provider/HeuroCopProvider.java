/*
 * Exposes six SQLite tables through a content provider, mapping each URI path to a table and, for
 * paths with a trailing segment, to rows filtered by that segment. Every operation resolves the
 * URI with the shared static matcher. Query and update build their table and row filter with
 * SelectionBuilder, while delete and insert call SQLiteDatabase directly. Writes announce changes
 * through the content resolver with the request URI, and query cursors register for that same URI,
 * so observers of a path reload after writes to it. The database helper is created in onCreate and
 * must exist before any other call.
 */
package com.prideria.dssd.core.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.prideria.dssd.core.provider.HpContract.AlertsColumn;
import com.prideria.dssd.core.provider.HpContract.Contact;
import com.prideria.dssd.core.provider.HpContract.ContactColumn;
import com.prideria.dssd.core.provider.HpContract.DetailReport;
import com.prideria.dssd.core.provider.HpContract.DetailReportColumn;
import com.prideria.dssd.core.provider.HpContract.GcmHistory;
import com.prideria.dssd.core.provider.HpContract.GcmHistoryColumn;
import com.prideria.dssd.core.provider.HpContract.HGeofence;
import com.prideria.dssd.core.provider.HpContract.HGeofenceColumn;
import com.prideria.dssd.core.provider.HpContract.Vehicle;
import com.prideria.dssd.core.provider.HpContract.VehicleAlerts;
import com.prideria.dssd.core.provider.HpContract.VehicleColumn;
import com.prideria.dssd.core.provider.MyDatabase.Tables;
import com.prideria.dssd.core.utils.SelectionBuilder;

public class HeuroCopProvider extends ContentProvider {
	private static final String TAG = HeuroCopProvider.class.getSimpleName();
	/**
	 * Opened in onCreate and closed in shutdown; each CRUD method asks it for a database on every
	 * call rather than keeping one.
	 */
	private MyDatabase mOpenHelper;

	/**
	 * Match codes: each collection path gets a hundreds value and its single-row form gets that
	 * value plus one. The switches below only need the codes to be distinct.
	 */
	private static final int VEHICLES = 100;
	private static final int VEHICLES_ID = 101;
	private static final int GCM_HISTORY = 200;
	private static final int GCM_HISTORY_ID = 201;
	private static final int GEO_FENCE = 300;
	private static final int GEO_FENCE_ID = 301;
	private static final int VEHICLE_ALERTS = 400;
	private static final int VEHICLE_ALERTS_ID = 401;
	private static final int VEHICLE_REPORT = 500;
	private static final int VEHICLE_REPORT_ID = 501;
	private static final int CONTACT = 600;
	private static final int CONTACT_ID = 601;


	private static UriMatcher buildUriMatcher() {

		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = HpContract.CONTENT_AUTHORITY;

		matcher.addURI(authority, "vehicles", VEHICLES);
		matcher.addURI(authority, "vehicles/*", VEHICLES_ID);

		matcher.addURI(authority, "gcm_history", GCM_HISTORY);
		matcher.addURI(authority, "gcm_history/*", GCM_HISTORY_ID);

		matcher.addURI(authority, "geofence", GEO_FENCE);
		matcher.addURI(authority, "geofence/*", GEO_FENCE_ID);


		matcher.addURI(authority, "vehicle_alerts", VEHICLE_ALERTS);
		matcher.addURI(authority, "vehicle_alerts/*", VEHICLE_ALERTS_ID);


		matcher.addURI(authority, "detail_report", VEHICLE_REPORT);
		matcher.addURI(authority, "detail_report/*", VEHICLE_REPORT_ID);

		matcher.addURI(authority, "contact", CONTACT);
		matcher.addURI(authority, "contact/*", CONTACT_ID);

		return matcher;
	}

	/**
	 * Built once at class load and only read afterwards.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		// With "1" as the where clause, SQLiteDatabase.delete still removes every row but returns
		// how many it removed.
		if (selection == null) {
			selection = "1";
		}

		int deleteCount;

		// Only the six collection paths are handled, so a single-row URI such as "contact/5"
		// reaches the default and throws; a delete is narrowed through selection instead.
		switch (match) {
		case VEHICLES:
			deleteCount = db.delete(Tables.VEHICLES, selection, selectionArgs);
			break;

		case GCM_HISTORY:
			deleteCount = db
					.delete(Tables.GCM_HISTORY, selection, selectionArgs);
			break;
		case GEO_FENCE:
			deleteCount = db.delete(Tables.GEOFENCE, selection, selectionArgs);
			break;

		case VEHICLE_ALERTS:
			deleteCount = db.delete(Tables.VEHICLE_ALERTS, selection,
					selectionArgs);
			break;

		case VEHICLE_REPORT:
			deleteCount = db.delete(Tables.DETAIL_REPORT, selection,
					selectionArgs);
			break;

		case CONTACT:
			deleteCount = db.delete(Tables.CONTACT, selection,
					selectionArgs);
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Observers are told only when at least one row went away, so deleting from an empty table
		// triggers no reload.
		if (deleteCount != 0) {
			notifyChange(uri);
		}

		return deleteCount;
	}

	/**
	 * Used by update; it resolves the URI itself and returns a builder bound to the table, plus an
	 * equality filter on the row key for single-row paths. Vehicles are keyed by name, geofences
	 * by their geofence_id text, and the other tables by _id.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		final SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case VEHICLES:
			return builder.table(Tables.VEHICLES);

		// The trailing segment is compared as text against name, so "vehicles/T1" selects every
		// row whose name is "T1", not one _id.
		case VEHICLES_ID: {
			final String uniqueId = Vehicle.getId(uri);
			return builder.table(Tables.VEHICLES)
					.where(VehicleColumn.NAME + "=?", uniqueId);
		}

		case GCM_HISTORY:
			return builder.table(Tables.GCM_HISTORY);

		case GCM_HISTORY_ID: {
			final String uniqueId = GcmHistory.getId(uri);
			return builder.table(Tables.GCM_HISTORY).where(
					GcmHistoryColumn._ID + "=?", uniqueId);
		}

		case GEO_FENCE:
			return builder.table(Tables.GEOFENCE);

		case GEO_FENCE_ID: {
			final String uniqueId = HGeofence.getId(uri);
			return builder.table(Tables.GEOFENCE).where(
					HGeofenceColumn.GEOFENCE_ID + "=?", uniqueId);
		}

		case VEHICLE_ALERTS:
			return builder.table(Tables.VEHICLE_ALERTS);

		case VEHICLE_ALERTS_ID: {

			final String uniqueId = VehicleAlerts.getId(uri);
			return builder.table(Tables.VEHICLE_ALERTS).where(
					AlertsColumn._ID + "=?", uniqueId);
		}

		case VEHICLE_REPORT:
			return builder.table(Tables.DETAIL_REPORT);

		case VEHICLE_REPORT_ID: {

			final String uniqueId = DetailReport.getId(uri);
			return builder.table(Tables.DETAIL_REPORT).where(
					DetailReportColumn._ID + "=?", uniqueId);
		}
		case CONTACT:
			return builder.table(Tables.CONTACT);

		case CONTACT_ID: {

			final String uniqueId = Contact.getId(uri);
			return builder.table(Tables.CONTACT).where(
					ContactColumn._ID + "=?", uniqueId);
		}
		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}

	}

	/**
	 * Used by query with the match already computed; for each code it produces the same table and
	 * key filter as buildSimpleSelection.
	 */
	private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final SelectionBuilder builder = new SelectionBuilder();
		switch (match) {

		case VEHICLES:
			return builder.table(Tables.VEHICLES);

		case VEHICLES_ID: {
			final String uniqueId = Vehicle.getId(uri);
			return builder.table(Tables.VEHICLES)
					.where(VehicleColumn.NAME + "=?", uniqueId);
		}

		case GCM_HISTORY:
			return builder.table(Tables.GCM_HISTORY);

		case GCM_HISTORY_ID: {
			final String uniqueId = GcmHistory.getId(uri);
			return builder.table(Tables.GCM_HISTORY).where(
					GcmHistoryColumn._ID + "=?", uniqueId);
		}

		case GEO_FENCE:
			return builder.table(Tables.GEOFENCE);

		case GEO_FENCE_ID: {
			final String uniqueId = HGeofence.getId(uri);
			return builder.table(Tables.GEOFENCE).where(
					HGeofenceColumn.GEOFENCE_ID + "=?", uniqueId);
		}

		case VEHICLE_ALERTS:
			return builder.table(Tables.VEHICLE_ALERTS);

		case VEHICLE_ALERTS_ID: {

			final String uniqueId = VehicleAlerts.getId(uri);
			return builder.table(Tables.VEHICLE_ALERTS).where(
					AlertsColumn._ID + "=?", uniqueId);
		}

		case VEHICLE_REPORT:
			return builder.table(Tables.DETAIL_REPORT);

		case VEHICLE_REPORT_ID: {

			final String uniqueId = DetailReport.getId(uri);
			return builder.table(Tables.DETAIL_REPORT).where(
					DetailReportColumn._ID + "=?", uniqueId);
		}
		case CONTACT:
			return builder.table(Tables.CONTACT);

		case CONTACT_ID: {

			final String uniqueId = Contact.getId(uri);
			return builder.table(Tables.CONTACT).where(
					ContactColumn._ID + "=?", uniqueId);
		}

		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts the values into the table of a collection path and returns that path extended with a
	 * key read back from the values, not the row id SQLite assigned. Example: inserting name "T1"
	 * into "vehicles" yields "vehicles/T1". For the other tables the key comes from _id or
	 * geofence_id in the values, so it reflects only what the caller supplied.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		Uri result = null;
		switch (match) {
		case VEHICLES:
			// insertOrThrow raises SQLException on a constraint failure, such as a missing NOT
			// NULL column. No notification or result URI is produced in that case.
			db.insertOrThrow(Tables.VEHICLES, null, values);
			notifyChange(uri);
			result = Vehicle.buildUri(values.getAsString(VehicleColumn.NAME));
			break;
		case GCM_HISTORY:
			db.insertOrThrow(Tables.GCM_HISTORY, null, values);
			notifyChange(uri);
			result = GcmHistory.buildUri(values
					.getAsString(GcmHistoryColumn._ID));
			break;

		case GEO_FENCE:
			db.insertOrThrow(Tables.GEOFENCE, null, values);
			notifyChange(uri);
			result = HGeofence.buildUri(values
					.getAsString(HGeofenceColumn.GEOFENCE_ID));

			break;

		case VEHICLE_ALERTS:
			db.insertOrThrow(Tables.VEHICLE_ALERTS, null, values);
			notifyChange(uri);
			result = VehicleAlerts.buildUri(values.getAsString(AlertsColumn._ID));

			break;

		case VEHICLE_REPORT:
			db.insertOrThrow(Tables.DETAIL_REPORT, null, values);
			notifyChange(uri);

			result = DetailReport.buildUri(values
					.getAsString(DetailReportColumn._ID));
			break;

		case CONTACT:
			db.insertOrThrow(Tables.CONTACT, null, values);
			notifyChange(uri);

			result = Contact.buildUri(values
					.getAsString(ContactColumn._ID));
			break;
		default:
			throw new UnsupportedOperationException("Unknown insert uri: "
					+ uri);
		}

		return result;
	}

	/**
	 * Passes a null observer, so every registered observer of the URI is notified, including
	 * cursors from query.
	 */
	private void notifyChange(Uri uri) {
		final Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new MyDatabase(getContext());
		return true;
	}

	/**
	 * Uses a readable database and the expanded selection. Single-row paths are filtered by their
	 * key, and collection paths return the whole table narrowed only by the caller's selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);

		final SelectionBuilder builder = buildExpandedSelection(uri, match);
		// For the whole vehicles table, rows are grouped by name, so one row per vehicle name
		// comes back. Projections like Vehicle.mapProjection use max(_id) so that each group
		// reports its newest row.
		if (match == VEHICLES) {
			builder.groupBy(VehicleColumn.NAME);
		}

		// The caller's selection is added after the table and key filter; distinct is off and no
		// limit is set.
		final Cursor c = builder.where(selection, selectionArgs).query(db,
				false, projection, sortOrder, null);
		final Context context = getContext();
		// The null check still lets the cursor be returned when no context is available, but the
		// cursor then gets no change notification.
		if (context != null) {
			c.setNotificationUri(context.getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);

		// Single-row URIs work here, unlike in delete, because the selection builder adds the key
		// filter.
		SelectionBuilder builder = buildSimpleSelection(uri);

		int retVal = builder.where(selection, selectionArgs).update(db, values);
		// Observers are notified even when zero rows matched.
		notifyChange(uri);
		return retVal;
	}

	/**
	 * Releases the helper's database before the framework shutdown. The annotation marks this
	 * override as needing API 11 or later.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void shutdown() {
		mOpenHelper.close();
		super.shutdown();
	}

}
