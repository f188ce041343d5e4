/*
 * Fragment whose whole view is a blank View made in the container's context, so it draws nothing
 * of its own in the place it is put.
 */
package com.prideria.dssd.core.ui.leftmenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prideria.dssd.core.ui.base.BaseFragment;

public class LeftMenuFragment extends BaseFragment {


    public LeftMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = new View(container.getContext());
        return view;
    }
}
