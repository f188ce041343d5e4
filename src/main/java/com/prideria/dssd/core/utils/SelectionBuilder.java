/*
 * Collects a table name, a group-by and any number of where clauses with their arguments, then
 * runs them as one SQLiteDatabase query or update. Each where call wraps its clause in parentheses
 * and ANDs it onto the earlier ones. Its arguments are appended in call order, so the ?
 * placeholders line up with them. With no where calls, the query and the update cover every row of
 * the table.
 */
package com.prideria.dssd.core.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a table, a selection ANDed from where clauses and its bound arguments for a query or update.
 */
public class SelectionBuilder {
    /**
     * Must be set through table() before query or update is called.
     */
    private String mTable = null;
    private String mGroupBy = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /** Adds a clause ANDed with the others; an empty clause is ignored. Args stay bound. */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Example: where("a = ?", "1") followed by where("b = ? OR c = ?", "2", "3") gives "(a =
        // ?) AND (b = ? OR c = ?)" with the args 1, 2, 3; the parentheses keep the OR inside its
        // own clause.
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        // No having clause is ever passed; the group-by set through groupBy is passed as is.
        return db.query(distinct, mTable, columns, getSelection(), getSelectionArgs(), mGroupBy, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }
}
