/*
 * Entry screen that signs the user in, registers a new one or lets them in as a guest, and signs
 * in on its own when the last sign-in was kept. Each path shows the progress overlay, disables the
 * buttons and sends a request whose answer goes to a LoginListener. An answer that is not JSON, or
 * whose "status" is not "success", re-enables the form and shows an alert. A successful one goes
 * to onSignedIn on the UI thread, which stores the account and the answer, opens MainActivity and
 * closes this screen.
 */
package com.zalbeza.nationtv.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.AutoLoginItem;
import com.zalbeza.nationtv.live.data.PreferencesKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashLoginActivity extends CoreActivity {
    private EditText mEditEmail;
    private EditText mEditPassword;
    private View mButtonLogin;
    private View mButtonRegister;
    private View mButtonGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_login);

        mAccount.loadPreference(this);
        // MainActivity waits for the programme guide through AccountInformation.
        mAccount.getEPG(new AccountInformation.OnInformationListener() {
            @Override
            public void onConnectionError(int error, String message) {
            }

            @Override
            public void onEPGReady() {
            }
        });

        mViewProgress = findViewById(R.id.view_progress_login);
        mViewProgress.setVisibility(View.GONE);
        // While shown, the overlay swallows touches, so the form under it cannot be used during a
        // request.
        mViewProgress.setOnTouchListener(onBlockTouch);

        mEditEmail = (EditText) findViewById(R.id.edit_text_email);
        mEditPassword = (EditText) findViewById(R.id.edit_text_password);
        mButtonLogin = findViewById(R.id.button_login);
        mButtonRegister = findViewById(R.id.button_register);
        mButtonGuest = findViewById(R.id.button_guest);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm(new API().getUserLogin());
            }
        });

        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm(new API().getUserRegister());
            }
        });

        mButtonGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest entry skips the form check and sends a GET of the news categories.
                // LoginListener(null) makes onSignedIn save no account, though the answer is still
                // stored as the categories.
                setLoading(true);
                HttpConnection connection = new HttpConnection();
                connection.setOnConnectionListener(new LoginListener(null));
                connection.get(new API().getNewsCategoryAPI());
            }
        });

        // Auto sign-in: only when the last sign-in was kept and not logged out since.
        String email = mPreferences.getString(PreferencesKey.PREF_EMAIL, null);
        if (mPreferences.getBoolean(PreferencesKey.LOGGED_IN, false) && email != null) {
            setLoading(true);
            HttpConnection connection = new HttpConnection();
            // Auto sign-in sends only the stored email, with no password.
            connection.addParameter("email", email);
            connection.setOnConnectionListener(new LoginListener(email));
            connection.post(new API().getUserAutoLogin());
        }
    }

    // Sign in and register send the same two fields and share the response handling.
    private void sendForm(String url) {
        // Both fields are trimmed, so a field holding only spaces counts as empty and no request
        // is sent.
        String email = mEditEmail.getText().toString().trim();
        String password = mEditPassword.getText().toString().trim();
        if (email.length() == 0 || password.length() == 0) {
            showAlertDialog(R.string.sorry_th, R.string.login_empty_th);
            return;
        }

        // The buttons are disabled before the request goes out. They stay disabled until the
        // listener calls setLoading(false) on a failure; on success the screen is finished
        // instead.
        setLoading(true);
        HttpConnection connection = new HttpConnection();
        connection.addParameter("email", email);
        connection.addParameter("password", password);
        connection.setOnConnectionListener(new LoginListener(email));
        connection.post(url);
    }

    // Shows the progress view and disables the form while a request runs.
    private void setLoading(final boolean loading) {
        setProgressView(mViewProgress, loading ? View.VISIBLE : View.GONE);
        // The buttons are changed on the UI thread because setLoading is also called from
        // LoginListener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mButtonLogin.setEnabled(!loading);
                mButtonRegister.setEnabled(!loading);
                mButtonGuest.setEnabled(!loading);
            }
        });
    }

    // Runs on the UI thread. A null email means the guest entry.
    private void onSignedIn(String email, JSONObject json, String response) {
        SharedPreferences.Editor edit = mPreferences.edit();
        mAccount.setEmail(email);
        // A guest gets a null name, and a signed-in answer without "name" gives "".
        mAccount.setName(email == null ? null : json.optString("name", ""));
        mAccount.setFacebookId("");
        mAccount.setAutoLoginItem(new AutoLoginItem(this, json));
        // Only a signed-in account is saved and marked LOGGED_IN for the next launch. A guest
        // entry leaves any values stored earlier as they are, so a kept earlier sign-in still
        // auto-signs-in.
        if (email != null) {
            mAccount.saveToPreference(this);
            edit.putString(PreferencesKey.PREF_EMAIL, email);
            edit.putString(PreferencesKey.PREF_NAME, mAccount.getName());
            edit.putBoolean(PreferencesKey.LOGGED_IN, true);
        }
        // MainActivity.updateListAdapter reads the categories back from here.
        edit.putString(API.CATEGORY, response);
        // commit writes before it returns, so the stored categories are in place when MainActivity
        // starts.
        edit.commit();

        startActivity(new Intent(this, MainActivity.class));
        // Finished so that Back from MainActivity does not return to the sign-in form.
        finish();
    }

    // The listener runs on the connection's thread.
    private class LoginListener implements HttpConnection.OnConnectionListener {
        private final String mEmail;

        LoginListener(String email) {
            mEmail = email;
        }

        @Override
        public void onReceiveResponse(HttpConnection connection) {
            final String response = connection.getResponse();
            final JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                setLoading(false);
                showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
                return;
            }

            // Only an exact "success" passes, and a missing status gives "" and fails. For
            // {"status":"error","detail":"Wrong password"} the alert shows "Wrong password";
            // without "detail" its message is empty.
            if (!"success".equals(json.optString("status"))) {
                setLoading(false);
                showAlertDialog(getString(R.string.sorry_th), json.optString("detail"));
                return;
            }

            // onSignedIn starts an activity and finishes this one, so it is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSignedIn(mEmail, json, response);
                }
            });
        }

        @Override
        public void onConnectionError(int errCode, String errMessage) {
            // A failed connection re-enables the form so the user can try again.
            setLoading(false);
            showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
        }
    }
}
