package com.prideria.dssd.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** A fragment with an options menu that tells a Listener activity when it attaches and detaches. */
public class BaseFragment extends Fragment {

    public interface Listener {
        void onFragmentAttached(Fragment fragment);

        void onFragmentDetached(Fragment fragment);
    }

    private Listener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            mListener = (Listener) context;
            mListener.onFragmentAttached(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onFragmentDetached(this);
            mListener = null;
        }
    }
}
