/*
 * Lists the detail_report rows from the provider in a ListView. The view is built first with an
 * adapter that holds no cursor. Once the activity exists, loader 0 queries
 * HpContract.DetailReport.CONTENT_URI with no projection, selection or order. Each finished load
 * swaps the new cursor into the adapter.
 */
package com.prideria.dssd.core.ui.home;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.adpater.CursorReportAdapter;
import com.prideria.dssd.core.provider.HpContract;

/**
 * Shows the detail_report rows that ReportActivity's fetch writes, reloaded as they arrive.
 */
public class ReportFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private CursorReportAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_fragment, container, false);
        // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
        // swaps one in.
        mAdapter = new CursorReportAdapter(getActivity(), null);
        ((ListView) view.findViewById(R.id.screens_list)).setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses loader 0 if it already exists, so a recreated view gets the last
        // cursor again instead of running a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), HpContract.DetailReport.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its old cursor, so the adapter must stop referencing it
        // here.
        mAdapter.swapCursor(null);
    }
}
