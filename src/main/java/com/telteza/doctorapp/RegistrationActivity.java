/*
 * Takes an email and password, checks them locally and sends them in a login request. A true
 * "result" in the JSON response stores the credentials and opens MainActivity. The stored "id" is
 * the value MainActivity later reads to request its tasks.
 */
package com.telteza.doctorapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telteza.doctorapp.service.mAsyncTask;
import com.telteza.doctorapp.service.mServiceURL;

import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    Context context = this;

    EditText et_regEmail, et_regPwd, et_regPh;
    Button bt_regSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        et_regEmail = findViewById(R.id.et_regEmail);
        et_regPwd = findViewById(R.id.et_regPwd);
        bt_regSubmit = findViewById(R.id.bt_regSubmit);

        bt_regSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (validation()) {
                        Login();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the first failing field gets an error. An empty email with a three-character password
     * marks just the email field.
     */
    public boolean validation() {
        boolean isValid = true;

        if (et_regEmail.getText().toString().length() < 1) {
            et_regEmail.setError("Enter Email ID");
            isValid = false;
        } else if (et_regPwd.getText().toString().length() < 6) {
            et_regPwd.setError("Password Must be 6 Char");
            isValid = false;
        }

        return isValid;
    }

    /**
     * Builds mServiceURL.Login + "/docemail/<encoded email>/password/<encoded password>". A false
     * result does nothing visible, and a response without a boolean "result" throws inside the
     * callback, where it is caught.
     */
    private void Login() throws Exception {
        String mUrl = mServiceURL.Login;
        mUrl += "/docemail/" + Uri.encode(et_regEmail.getText().toString());
        mUrl += "/password/" + Uri.encode(et_regPwd.getText().toString());

        mAsyncTask m = new mAsyncTask(context, mUrl, new mAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                try {
                    JSONObject mObj = new JSONObject(output);
                    boolean result = mObj.getBoolean("result");

                    if (result) {
                        StoreLogin();
                        Toast.makeText(context, "Login Successfully", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        m.execute();
    }

    /**
     * commit writes synchronously, so the values are stored before MainActivity starts and reads
     * "id". finish removes this screen from the back stack.
     */
    public void StoreLogin() {
        SharedPreferences.Editor editor = getSharedPreferences("VALUE", MODE_PRIVATE).edit();
        editor.putString("id", et_regEmail.getText().toString());
        editor.putString("pwd", et_regPwd.getText().toString());
        editor.commit();

        startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
        finish();
    }

    public String GetLogIn() {
        // Returns null when nothing is stored, unlike MainActivity's reader, which falls back to
        // an empty string.
        return getSharedPreferences("VALUE", MODE_PRIVATE).getString("id", null);
    }
}
