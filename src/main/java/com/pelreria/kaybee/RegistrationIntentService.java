/*
 * Obtains this device's GCM token and keeps the app server's record of it current. onHandleIntent
 * fetches the token on the service's worker thread, marks it unsent, and hands it to
 * sendRegistrationToServer. That method starts an Unregister task for the previously stored token
 * when it differs, then a Register task for the new one. Both tasks post a RegisterReqBody and
 * parse the reply as ResultDto<Boolean>. On success, Register stores DEVICE_TOKEN and sets
 * SENT_TOKEN_TO_SERVER, while Unregister removes DEVICE_TOKEN.
 */
package com.pelreria.kaybee;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.model.RegisterReqBody;
import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.utility.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    /**
     * Action of the local broadcast sent at the end of each onHandleIntent call, whether the token
     * fetch succeeded or threw.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key that becomes true only when Register's server call returns message code "200"
     * with a true result; it is reset to false at the start of each attempt and when fetching the
     * token throws.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Preference key for the token the server last accepted; each new token is compared against it
     * to decide whether to unregister first.
     */
    public static final String DEVICE_TOKEN = "deviceToken";
    /**
     * Assigned at the start of onHandleIntent and then read by the Register and Unregister tasks,
     * so those tasks must only be started after that assignment.
     */
    private SharedPreferences sharedPreferences;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = getSharedPreferences(getString(R.string.shared_application), MODE_PRIVATE);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking call, which is allowed here because IntentService runs onHandleIntent off
            // the main thread; if it throws, the server calls are skipped and the catch below
            // runs.
            String token = instanceID.getToken(getString(R.string.gcm_project_number),
                    "GCM", null);

            // The token counts as not sent until Register's server call reports success, so the
            // flag is cleared before the calls start.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();

            sendRegistrationToServer(token);
        }catch (Exception e) {
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent as soon as the tasks have been started, so a receiver may still see
        // SENT_TOKEN_TO_SERVER as false while Register is in flight.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    private void sendRegistrationToServer(String token) {
        // With nothing stored, the default "" is compared; e.g. stored "" and new "abc" starts
        // Unregister with "" and then Register with "abc", while stored "abc" and new "abc" starts
        // only Register.
        if(!sharedPreferences.getString(DEVICE_TOKEN, "").equals(token)) {
            new Unregister().execute(sharedPreferences.getString(DEVICE_TOKEN, ""));
        }
        // Register runs even when the token is unchanged, so the server is told again on every
        // call.
        new Register().execute(token);
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Asks the server to drop a token; the outcome reaches onPostExecute through exception, errMsg
     * and the returned data.
     */
    class Unregister extends AsyncTask<String, Void, ResultDto<Boolean>> {
        private Context context;
        private Gson gson;
        private String errMsg;
        private Exception exception;
        String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

        }

        @Override
        protected ResultDto<Boolean> doInBackground(String... params) {
            token = params[0];
            // With no connection nothing is sent; the task returns null and onPostExecute shows
            // the offline alert because exception is set.
            if (Utilities.isConnectedInternet(context) == false) {
                exception = new InternetConnectionException();
                errMsg = getString(R.string.no_internet_connection);
            } else {
                try {
                    // Both tasks send the same RegisterReqBody shape; only the endpoint differs.
                    Response response = HTTPManager.getInstance().postData(ServiceEndPoint.UNREGISTER, new RegisterReqBody(token));
                    if (response.isSuccessful()) {
                        final Type collectionType = new TypeToken<ResultDto<Boolean>>() {
                        }.getType();

                        // body().string() reads and closes the response body; a reply Gson cannot
                        // map throws out of doInBackground instead of reaching onPostExecute.
                        ResultDto<Boolean> apiResponse = gson.fromJson(response.body().string(), collectionType);
                        return apiResponse;
                    } else {
                        // A non-successful HTTP response returns null, which onPostExecute
                        // silently ignores.
                        response.body().close();
                    }
                } catch (IOException e) {
                    // Network errors are kept for onPostExecute, which shows them under the
                    // no-connection title with the exception's own message.
                    exception = e;
                    errMsg = e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultDto<Boolean> data) {
            super.onPostExecute(data);
            // exception is checked before data because both error paths return null data.
            if (exception != null) {
                Utilities.Alert(context, getString(R.string.no_internet_connection), errMsg);
            } else {
                if (data != null) {
                    // Success needs both message code "200" and a true result; any other reply
                    // shows the server's message and leaves DEVICE_TOKEN in place.
                    if(data.getMessageCode().equals("200") && data.getResult()){
                        sharedPreferences.edit().remove(DEVICE_TOKEN).apply();
                        Toast.makeText(context.getApplicationContext(), "Unregister token : " + token, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context.getApplicationContext(), data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Mirrors Unregister against the REGISTER endpoint, but on success records the token instead
     * of removing it.
     */
    class Register extends AsyncTask<String, Void, ResultDto<Boolean>> {

        private Context context;
        private Gson gson;
        private String errMsg;
        private Exception exception;
        String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

        }

        @Override
        protected ResultDto<Boolean> doInBackground(String... params) {
            token = params[0];
            if (Utilities.isConnectedInternet(context) == false) {
                exception = new InternetConnectionException();
                errMsg = getString(R.string.no_internet_connection);
            } else {
                try {
                    Response response = HTTPManager.getInstance().postData(ServiceEndPoint.REGISTER, new RegisterReqBody(token));
                    if (response.isSuccessful()) {
                        final Type collectionType = new TypeToken<ResultDto<Boolean>>() {
                        }.getType();

                        ResultDto<Boolean> apiResponse = gson.fromJson(response.body().string(), collectionType);
                        return apiResponse;
                    } else {
                        // Closing the unread body releases the response's resources before
                        // returning null.
                        response.body().close();
                    }
                } catch (IOException e) {
                    exception = e;
                    errMsg = e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultDto<Boolean> data) {
            super.onPostExecute(data);
            if (exception != null) {
                Utilities.Alert(context, getString(R.string.no_internet_connection), errMsg);
            } else {
                if (data != null) {
                    if(data.getMessageCode().equals("200") && data.getResult()){
                        // The token and the flag are written in one edit, so they are saved
                        // together, and only on this success path.
                        sharedPreferences.edit().putString(DEVICE_TOKEN, token)
                                .putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                        Toast.makeText(context.getApplicationContext(), "Register token : " + token, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context.getApplicationContext(), data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
