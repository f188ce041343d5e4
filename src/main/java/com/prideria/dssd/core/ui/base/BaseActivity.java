package com.prideria.dssd.core.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;

/**
 * Base of the app's screens: the shared options menu (refresh, auto refresh, logout, map type),
 * auto refresh, the layout's toolbar and an optional swipe refresh layout.
 */
public class BaseActivity extends AppCompatActivity {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            refreshData();
            scheduleAutoRefresh();
        }
    };
    private Toolbar mActionBarToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mResumed;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarToolbar();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.base_swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (isShowAutoRefreshMenuItem()) {
            scheduleAutoRefresh();
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        mHandler.removeCallbacks(mAutoRefresh);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        menu.findItem(R.id.action_refresh).setVisible(isShowRefreshMenuItem());
        menu.findItem(R.id.base_action_auto_refresh).setVisible(isShowAutoRefreshMenuItem())
                .setChecked(SharedPrefUtil.isAutoRefreshEnabled(this));
        menu.findItem(R.id.logout_menu_action1).setVisible(isShowLogoutMenuItem());
        boolean map = isMapMenuItem();
        menu.findItem(R.id.actionbar_mapNormal).setVisible(map);
        menu.findItem(R.id.actionbar_mapSatellite).setVisible(map);
        menu.findItem(R.id.actionbar_mapTerrain).setVisible(map);
        menu.findItem(R.id.actionbar_mapHybrid).setVisible(map);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            refreshData();
            return true;
        } else if (id == R.id.base_action_auto_refresh) {
            boolean enable = !item.isChecked();
            SharedPrefUtil.enableAutoRefreshData(this, enable);
            item.setChecked(enable);
            if (enable) {
                scheduleAutoRefresh();
            } else {
                mHandler.removeCallbacks(mAutoRefresh);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isShowRefreshMenuItem() {
        return false;
    }

    protected boolean isShowAutoRefreshMenuItem() {
        return false;
    }

    protected boolean isShowLogoutMenuItem() {
        return false;
    }

    protected boolean isMapMenuItem() {
        return false;
    }

    /** Reloads the screen's data; also run by the refresh item and auto refresh. */
    protected void refreshData() {
    }

    /** Runs refreshData after the stored number of seconds while resumed and auto refresh is enabled. */
    protected void scheduleAutoRefresh() {
        mHandler.removeCallbacks(mAutoRefresh);
        if (mResumed && SharedPrefUtil.isAutoRefreshEnabled(this)) {
            mHandler.postDelayed(mAutoRefresh, SharedPrefUtil.getAutoRefreshSecond(this) * 1000L);
        }
    }

    protected void onRefreshingStateChanged(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected void updateSwipeRefreshProgressBarTop(int top) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setProgressViewOffset(false, top, top * 2);
        }
    }

    /** The layout's toolbar, set as the support action bar; null when the layout has none. */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    /** The intent's data uri (under "_uri") and extras as fragment arguments. */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        if (intent.getData() != null) {
            arguments.putParcelable("_uri", intent.getData());
        }
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }
}
