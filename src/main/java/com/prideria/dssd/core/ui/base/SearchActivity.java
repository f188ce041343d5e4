package com.prideria.dssd.core.ui.base;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.prideria.dssd.core.R;

/** A BaseActivity with a search box in the action bar when isShowSearchMenu is true. */
public class SearchActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.base_action_search);
        item.setVisible(isShowSearchMenu());
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    onSearchQuery(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    onSearchQueryChange(newText);
                    return true;
                }
            });
        }
        return true;
    }

    protected boolean isShowSearchMenu() {
        return false;
    }

    protected void onSearchQueryChange(String query) {
    }

    protected void onSearchQuery(String query) {
    }
}
