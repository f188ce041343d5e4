/*
 * Callback contract for pushing a fragment onto the back stack or popping it.
 */
package com.prideria.dssd.core.listener;

import android.support.v4.app.Fragment;

public interface AddFragmentToBackStackListener {

	void addFragmentToBackStack(Fragment fragment);
	void popBackStack(Fragment fragment);
}
