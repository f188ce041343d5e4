/*
 * Returns the default SharedPreferences for the given context; the class keeps no state of its
 * own.
 */
package com.prideria.dssd.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

	public static SharedPreferences getPreference(Context context) {
		
		return PreferenceManager.getDefaultSharedPreferences(	context );	 
		

		
	}


}
