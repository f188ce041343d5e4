/*
 * Callback through which code receives one finished HTTP response object.
 */
package com.prideria.dssd.core.listener;

import com.prideria.dssd.core.http.HttpResponce;

public interface HttpResponceListener {

	void httpResponce(final HttpResponce httpResponce);
}
