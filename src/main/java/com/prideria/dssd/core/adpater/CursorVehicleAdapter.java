/*
 * Shows one vehicle per list row from a database cursor, with its name, last report time, address,
 * status icon and sensor readings. The user can open the vehicle's detail screen or send an
 * immobilise or mobilise command. newView inflates vehicle_row and caches the views in a
 * VehicleHolder tag, and bindView fills them, hides rows with no last_date and wires three click
 * listeners. The two command buttons confirm in a dialog, write the command, asset id and device
 * type into static fields, and start an immobilizeApi task; the task copies those fields, calls
 * the server off the main thread and reports the result in a toast.
 */
package com.prideria.dssd.core.adpater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.ui.vehicledetail.VehicleDetailActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CursorVehicleAdapter extends CursorAdapter {
    Context con;
    private String device_id;
    private String device_name;

    ProgressDialog progressDialog;
    Boolean deleted = false;
    /**
     * These statics are shared by every adapter instance and are written on the main thread just
     * before a task is created. immobilizeApi reads immReq and astId in its field initializers, so
     * later clicks do not change a task that already exists.
     */
    protected static String immReq;
    protected static String astId;
    protected static String devTyp;




    /**
     * Passing true sets CursorAdapter's autoRequery flag. con is the context used for dialogs, for
     * toasts and for starting the detail activity.
     */
    public CursorVehicleAdapter(Context context, Cursor c) {
        super(context, c, true);

        con = context;

    }

    /**
     * Caches the row's views. vehicleid and deviceType also carry data that the click listeners
     * read back: the asset id and the imb_attach flag.
     */
    public static class VehicleHolder {
        TextView vehicleName;
        TextView vehicleid;
        TextView deviceType;
        TextView dateTimeView;
        TextView addressTextView;
        TextView myspeedView;
        TextView myfuelView;
        TextView myacView;
        TextView myimobView;
        TextView mydistanceView;
        ImageView vehiclePic;
        Button immobilizerBtn;
        Button immobilizerBtnT;

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.vehicle_row, parentView, false);

        final VehicleHolder holder = new VehicleHolder();

        holder.vehiclePic = (ImageView) rowView.findViewById(R.id.car_imag_view);
        holder.vehicleName = (TextView) rowView.findViewById(R.id.vehicle_name_txtview);
        holder.vehicleid = (TextView) rowView.findViewById(R.id.vehicleid);
        holder.dateTimeView = (TextView) rowView.findViewById(R.id.date_time_view);
        holder.addressTextView = (TextView) rowView.findViewById(R.id.address_view);
        holder.deviceType = (TextView) rowView.findViewById(R.id.devtype_view);
        holder.immobilizerBtn = (Button) rowView.findViewById(R.id.immobBtn);
        holder.immobilizerBtnT = (Button) rowView.findViewById(R.id.immobBtnT);
        holder.myspeedView = (TextView) rowView.findViewById(R.id.speedView);
        holder.myfuelView = (TextView) rowView.findViewById(R.id.fuelView);
        holder.myacView = (TextView) rowView.findViewById(R.id.acView);
        holder.myimobView = (TextView) rowView.findViewById(R.id.imobstatusView);
        holder.mydistanceView = (TextView) rowView.findViewById(R.id.distanceView);

        // bindView casts this tag back to VehicleHolder.
        rowView.setTag(holder);
        return rowView;

    }



    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        final VehicleHolder holder = (VehicleHolder) view.getTag();
        // Only rows with a non-zero last_date get their texts set; the other rows are hidden
        // below, so their views are not filled here.
        if(!(cursor.getLong(cursor.getColumnIndex("last_date")) == 0)) {

            holder.vehicleName.setText(cursor.getString(cursor.getColumnIndex("name")));
            holder.dateTimeView.setText(cursor.getString(cursor.getColumnIndex("last_date")));
            holder.addressTextView.setText(cursor.getString(cursor.getColumnIndex("address")));
            // The status icon is chosen by HUtils.getStatusDrawable from the status and last_date
            // strings.
            holder.vehiclePic.setImageDrawable(HUtils.getStatusDrawable(context,
                    cursor.getString(cursor.getColumnIndex("status")),
                    cursor.getString(cursor.getColumnIndex("last_date"))));
            holder.vehicleid.setText(cursor.getString(cursor.getColumnIndex("asset_id")));
            // deviceType shows the imb_attach column, which the command buttons later test for
            // "Y".
            holder.deviceType.setText(cursor.getString(cursor.getColumnIndex("imb_attach")));

            holder.myacView.setText("AC :" +" "+ cursor.getString(cursor.getColumnIndex("ac")));
            // A fuel column holding the text "null" is shown as NA; any other value is printed
            // after the label.
            if(!(cursor.getString(cursor.getColumnIndex("fuel")).equals("null"))){
                holder.myfuelView.setText("FUEL :" + " " + cursor.getString(cursor.getColumnIndex("fuel")));
            }
            else{
                holder.myfuelView.setText("FUEL :" + " " + "NA");
            }

            // Only exactly N or Y is shown as stored, and any other value becomes NA. Example: a
            // lower-case "y" shows NA.
            if(cursor.getString(cursor.getColumnIndex("imb_status")).equals("N")){
                holder.myimobView.setText("IMMOBILIZER STATUS :" +" "+ "N");
            }
            else if(cursor.getString(cursor.getColumnIndex("imb_status")).equals("Y")){
                holder.myimobView.setText("IMMOBILIZER STATUS :" +" "+ "Y");
            }
            else{
                holder.myimobView.setText("IMMOBILIZER STATUS : NA" );
            }
            holder.myspeedView.setText("SPEED :" +" "+ cursor.getString(cursor.getColumnIndex("speed")));
            holder.mydistanceView.setText("DIST :" + " " + cursor.getString(cursor.getColumnIndex("distance_travel")));

        }
        // Rows without a last report date are hidden, the others (also a recycled row) shown
        int visibility = cursor.getLong(cursor.getColumnIndex("last_date")) == 0 ? View.GONE : View.VISIBLE;
        // deviceType and the speed, fuel, AC and immobilizer status views are not in this list, so
        // their visibility is not changed here.
        holder.vehicleName.setVisibility(visibility);
        holder.dateTimeView.setVisibility(visibility);
        holder.addressTextView.setVisibility(visibility);
        holder.vehiclePic.setVisibility(visibility);
        holder.vehicleid.setVisibility(visibility);
        holder.immobilizerBtn.setVisibility(visibility);
        holder.immobilizerBtnT.setVisibility(visibility);
        holder.mydistanceView.setVisibility(visibility);



            // Listeners are set on every bind, so on a recycled row they read the holder's current
            // texts when clicked. The detail screen receives the name and asset id as CharSequence
            // extras.
            holder.vehiclePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, VehicleDetailActivity.class);
                    intent.putExtra("name", holder.vehicleName.getText());
                    intent.putExtra("assetid", holder.vehicleid.getText());
                    con.startActivity(intent);
                }
            });

        // Immobilise asks for confirmation first. The dialog is not cancelable by the back key, so
        // the user must press Yes or No.
        holder.immobilizerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

                alertDialogBuilder.setTitle(
                        "Confirm Immobilise !!"
                );

                alertDialogBuilder
                        .setMessage("Click Yes to Immobilise")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {


                                // The statics must be set before the task is constructed, because
                                // its field initializers read astId and immReq at that moment.
                                immReq = "DISCONNECT";
                                astId = (String) holder.vehicleid.getText();
                                devTyp = (String) holder.deviceType.getText();


                                // Only devices whose imb_attach text is Y after trimming get the
                                // request; other devices get a toast instead.
                                if(devTyp.trim().equals("Y")){
                                    String urlServer = ApiEndPoint.IMMOBILIZER_SERVER + "/dotnet/rest/mobile/immobilizer";
                                    immobilizeApi immobReq = new immobilizeApi();
                                    // execute runs doInBackground off the main thread and then
                                    // runs onPostExecute on it.
                                    immobReq.execute(urlServer);
                                }
                                else{
                                    Toast.makeText(con, "Device not Supported !!", Toast.LENGTH_SHORT).show();
                                }


                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                dialog.cancel();
                            }
                        });


                AlertDialog alertDialog = alertDialogBuilder.create();


                alertDialog.show();
            }


            });

        // Mirrors the immobilise button, using the command CONNECT and a mobilise dialog.
        holder.immobilizerBtnT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

                alertDialogBuilder.setTitle(
                        "Confirm Mobilise !!"
                );

                alertDialogBuilder
                        .setMessage("Click Yes to Mobilise")
                        .setCancelable(false)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {


                                immReq = "CONNECT";
                                astId = (String) holder.vehicleid.getText();
                                devTyp = (String) holder.deviceType.getText();


                                if(devTyp.trim().equals("Y")){
                                    String urlServer = ApiEndPoint.IMMOBILIZER_SERVER + "/dotnet/rest/mobile/immobilizer";
                                    immobilizeApi immobReq = new immobilizeApi();
                                    immobReq.execute(urlServer);
                                }
                                else{
                                    Toast.makeText(con, "Device not Supported !!", Toast.LENGTH_SHORT).show();
                                }


                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                dialog.cancel();
                            }
                        });


                AlertDialog alertDialog = alertDialogBuilder.create();


                alertDialog.show();
            }


        });
    }

    /**
     * One instance is created per confirmed command; as an AsyncTask, it can be executed only
     * once.
     */
    private class immobilizeApi extends AsyncTask<String, Void, Void> {

        /**
         * Holds the response body; it stays null when the request failed.
         */
        private String Content;
        // This request's vehicle and command, as the confirmed dialog set them
        private final String id = astId, request = immReq;
        protected String immobResp;
        /**
         * Set to the exception message when the request fails; onPostExecute checks it first.
         */
        private String Error = null;

        @Override
        protected Void doInBackground(String... urls) {



            BufferedReader reader = null;


            try {

                // Builds the request URL on the mobile server, with the asset id URL-encoded as
                // UTF-8 and the command appended as status. Example: id 12 and DISCONNECT end in
                // immobilizer?id=12&status=DISCONNECT.
                URL urlmobImmob = new URL(ApiEndPoint.MOBILE_SERVER + "/heur_mob/rest/mobile/immobilizer?id="+URLEncoder.encode(String.valueOf(id), "UTF-8")+"&status="+request);

                URLConnection c1 = urlmobImmob.openConnection();
                c1.setDoOutput(true);


                reader = new BufferedReader(new InputStreamReader(
                        c1.getInputStream()));

                StringBuilder sb1 = new StringBuilder();

                String line1 = null;


                // Joins all response lines, each followed by one space, so a multi-line JSON body
                // still parses as one string.
                while ((line1 = reader.readLine()) != null) {
                    sb1.append(line1 + " ");
                }

                Content = sb1.toString();

            } catch (Exception ex) {

                // Any failure, from building the URL to reading the response, ends here, and its
                // message reaches onPostExecute through Error.
                Error = ex.getMessage();

            } finally {
                // Errors while closing are ignored, so they cannot replace the outcome recorded
                // above.
                try {
                    reader.close();
                } catch (Exception ex) {
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Runs on the main thread after doInBackground, where toasts can be shown.
            if (Error != null) {
                Toast.makeText(con, "Error response", Toast.LENGTH_SHORT).show();

            } else {

                try {

                    // The body must be a JSON object with a string field named result. A parse
                    // failure is only printed and leaves immobResp null.
                    JSONObject jo1 = new JSONObject(Content);

                    immobResp = jo1.getString("result");

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Calling equalsIgnoreCase on the constant handles a null immobResp, which falls
            // through to the Error toast; "success" in any letter case counts as success.
            if ("SUCCESS".equalsIgnoreCase(immobResp)) {
                Toast.makeText(con, "Request Successful !!", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(con, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
