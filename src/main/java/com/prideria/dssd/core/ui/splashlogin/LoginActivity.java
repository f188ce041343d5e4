/*
 * Runs the login screen: it hosts LoginFragment and, when a user id is already stored, checks the
 * stored user id and password against the mobile server in the background. CredsSynchTask runs
 * checkcredentials, which turns the HTTP reply into "success", "not", "error" or null.
 * onPostExecute maps that result to opening the home screen, calling HUtils.LogOut, or showing a
 * message.
 */
package com.prideria.dssd.core.ui.splashlogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.ui.base.BaseActivity;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private CredsSynchTask synchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores LoginFragment, so it is only added the first
        // time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFragment()).commit();
        }

        // Stored credentials are checked again on every fresh or recreated start while a user id
        // is saved.
        if (!TextUtils.isEmpty(SharedPrefUtil.getUserId(this))) {
            refreshData();
        }
    }

    /**
     * Sends a GET to the verify endpoint with USER and PASSCODE as query parameters. For example,
     * a reply of {"result":"SUCCESS"} gives "success", any other result value gives "not", an
     * empty body gives null, and an IOException gives "error".
     */
    public String checkcredentials(Context context, String userId, String password) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String finalresult = "error";
        try {
            Uri builtUri = Uri.parse(ApiEndPoint.MOBILE_SERVER + "/heur_mob/rest/mobile/login/verify?").buildUpon()
                    .appendQueryParameter("USER", userId)
                    .appendQueryParameter("PASSCODE", password)
                    .build();
            URL url = new URL(builtUri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                return finalresult;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with newlines so the full body can be parsed as JSON.
                buffer.append(line + "\n");
            }
            if (buffer.length() == 0) {
                // An empty reply returns null, which the caller reports as "Not allowed".
                return null;
            }
            String responseJsonStr = buffer.toString();
            try {
                JSONObject jsonObj = new JSONObject(responseJsonStr);
                // The comparison is exact and case-sensitive, so "success" in lower case counts as
                // "not".
                if (jsonObj.getString("result").equals("SUCCESS")) {
                    finalresult = "success";
                } else {
                    finalresult = "not";
                }

            } catch (Exception e) {
                // A body that is not JSON, or that has no "result" key, ends here while
                // finalresult is still "error".
                return finalresult;
            }
        } catch (IOException e) {
            finalresult = "error";
        } finally {
            // Runs on every return path, including the early returns above.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return finalresult;
    }

    @Override
    protected void refreshData() {
        // A new check starts only if none has run or the previous one has finished, so two checks
        // never overlap.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new CredsSynchTask();
            // From Honeycomb on, execute() runs tasks one after another on a single background
            // thread, so the thread pool is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                synchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                synchTask.execute();
            }
        }
    }

    private class CredsSynchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and reads the credentials that were stored earlier.
            return checkcredentials(LoginActivity.this, SharedPrefUtil.getUserId(LoginActivity.this), SharedPrefUtil.getPasswordId(LoginActivity.this));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if ("error".equals(s)) {
                // Unreachable server or unreadable reply: the stored user stays signed in.
                Toast.makeText(LoginActivity.this, "No Internet. Please try again", Toast.LENGTH_LONG).show();
            } else if (s == null) {
                // Null means the server sent an empty body.
                Toast.makeText(LoginActivity.this, "Not allowed !! Contact support", Toast.LENGTH_LONG).show();
            } else if (s.equals("success")) {
                startActivity(new Intent(LoginActivity.this, NewHomeActivity.class));
                // Finishing the activity keeps the login screen out of the back stack.
                finish();
            } else {
                Toast.makeText(LoginActivity.this, "Invalid Credentials !! ", Toast.LENGTH_LONG).show();
                // Any other reply, such as "not", is treated as rejected credentials.
                HUtils.LogOut(LoginActivity.this);
            }
        }
    }

}
