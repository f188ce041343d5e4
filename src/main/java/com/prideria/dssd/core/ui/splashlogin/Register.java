/*
 * Collects device registration details in a form and submits them as one SOAP call. On a tap, the
 * field text is copied into the String fields and the e-mail is checked against a pattern. When it
 * passes, a Registration task sends those fields through ksoap2 with an authentication header. The
 * worker thread reports success through the shared addedd flag, which onPostExecute reads to
 * either clear the form and open NewHomeActivity or show a failure toast.
 */
package com.prideria.dssd.core.ui.splashlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.http.HttpResponce;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class Register extends Activity {
    /**
     * Combined with the request name to form the SOAPAction sent with the call.
     */
    public static String NAMESPACE = "http://tempuri.org/";
    private Button btn;
    EditText name, user, mobnum, email, imei,imei2,dev_imei,devmod,pnum;
    /**
     * Snapshots of the form text, written on the UI thread before the task starts and read by
     * doInBackground, so the request carries the values from the moment of the tap.
     */
    String name_1, user_1, mobnum_1, email_1, imei_1,imei2_1,dev_imei_1,devmod_1,pnum_1;
    TextView imeitext;

    /**
     * Set false in onPreExecute and true in doInBackground only when the reply counts as success.
     * AsyncTask runs these steps in order, so onPostExecute sees the final value.
     */
    private boolean addedd=false;
    JSONObject jsonObj;
    EditText valid;


    int flag = 0;
    String valid_1 = "1";

    private CheckBox ck1;

    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        imeitext=(TextView) findViewById(R.id.tvimei);
        name = (EditText) findViewById(R.id.edit_name);
        user = (EditText) findViewById(R.id.edit_sub_username);
        mobnum = (EditText) findViewById(R.id.mobnum);
        email = (EditText) findViewById(R.id.email);
        imei = (EditText) findViewById(R.id.imei);
        // The device's own identifier pre-fills the first IMEI field; the user can still edit it
        // before submitting.
        imei_1= HUtils.getEMEINumber(this);
        imei.setText(imei_1);

        imei2 = (EditText) findViewById(R.id.imei2);
        dev_imei = (EditText) findViewById(R.id.devimei);
        devmod = (EditText) findViewById(R.id.devmod);
        pnum = (EditText) findViewById(R.id.pnum);
        back=(ImageView) findViewById(R.id.button_history);

        ck1 = (CheckBox) findViewById(R.id.ck1);
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The second IMEI field and its label are shown only while the box is checked;
                // unchecking hides the field but keeps its text, which is still sent.
                if (isChecked){
                    imei2.setVisibility(View.VISIBLE);
                    imeitext.setVisibility(View.VISIBLE);
                }
                if (!isChecked){
                    imei2.setVisibility(View.GONE);
                    imeitext.setVisibility(View.GONE);
                }

            }
        });

        btn = (Button) findViewById(R.id.insert);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                name_1 = name.getText().toString();
                user_1 = user.getText().toString();
                mobnum_1 = mobnum.getText().toString();
                email_1 = email.getText().toString();
                imei_1 = imei.getText().toString();
                imei2_1=imei2.getText().toString();
                dev_imei_1=dev_imei.getText().toString();
                devmod_1=devmod.getText().toString();
                pnum_1=pnum.getText().toString();

                // An invalid e-mail only marks the field and moves focus there; the form is
                // submitted only when the same check passes.
                if (!Register.this.isEmailValid(email.getText().toString())) {
                    // Set error message for email field
                    email.setError("Invalid Email Id");
                    email.requestFocus();
                }
                if(Register.this.isEmailValid(email_1))

                {

                    new Registration().execute();

                }





            }


        });

    }








    private boolean isNameValid(String name1) {
        // Accepts 1 to 32 characters.
        return ((name1.length() < 1) || (name1.length() > 32)) ? false : true;

    }

    private boolean isEmailValid(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean isTelephoneValid(String tele) {
        // Accepts 10 to 32 characters; only the length is checked, not the characters.
        return ((tele.length() < 10) || (tele.length() > 32)) ? false : true;
    }

    private boolean isIMEIValid(String imei) {
        // True only for exactly 15 characters.
        return (imei.length() == 15) ? true : false;
    }

    private boolean isPasswordValid(String pass) {
        // Accepts 4 to 20 characters.
        return ((pass.length() < 4) || (pass.length() > 20)) ? false : true;
    }



    private class Registration extends AsyncTask <Boolean, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addedd=false;
        }

        @Override
        protected String doInBackground(Boolean... booleen) {

            String result;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);


            // Turns on ksoap2's .NET compatibility mode for encoding the request.
            envelope.dotNet = true;
            Element[] headerList = new Element[1];
            headerList[0] = SoapPacketBuilder.buildAuthHeader();
            envelope.headerOut = headerList;
            SoapObject request = SoapPacketBuilder.WS_RegisterDeviceSoapMsg(name_1, user_1, mobnum_1, email_1,
                    imei_1, imei2_1, dev_imei_1, devmod_1, pnum_1);
            envelope.setOutputSoapObject(request);

            // server url
            HttpTransportSE transport = new HttpTransportSE(ApiEndPoint.URL_HURO);
            try {
                // Any failure in the call or in casting the reply ends in the catch, whose fixed
                // message onPostExecute compares against to pick the toast.
                transport.call(NAMESPACE + request.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = response.toString();
                // HttpResponce.hasSuccess decides from the reply text whether the device was
                // added; any other reply leaves addedd false.
                if(HttpResponce.hasSuccess(result)){
                    addedd=true;

                }

            }catch (Exception e) {
                result="Addtion of device isn't done";
                e.printStackTrace();

            }

            return  result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(addedd==true){

                // Clears every field after success and opens the home screen; this activity is not
                // finished, so it stays on the back stack.
                Toast.makeText(getApplicationContext(),"Device successfully added",Toast.LENGTH_LONG).show();
                name.setText("");
                user.setText("");
                mobnum.setText("");
                email.setText("");
                imei.setText("");
                imei2.setText("");
                dev_imei.setText("");
                devmod.setText("");
                pnum.setText("");
                Intent i=new Intent(Register.this,NewHomeActivity.class);
                startActivity(i);

            }else{
                // A thrown call shows its fixed message; any completed call that was not a success
                // shows "Incorrect Credentials".
                Toast.makeText(getApplicationContext(),"Addtion of device isn't done".equals(response) ? response : "Incorrect Credentials",Toast.LENGTH_LONG).show();


                // Refreshes the snapshots from the form after a failure.
                name_1 = name.getText().toString();
                user_1 = user.getText().toString();
                mobnum_1 = mobnum.getText().toString();
                email_1 = email.getText().toString();
                imei_1 = imei.getText().toString();
                imei2_1=imei2.getText().toString();
                dev_imei_1=dev_imei.getText().toString();
                devmod_1=devmod.getText().toString();
                pnum_1=pnum.getText().toString();
            }

        }



    }
}
