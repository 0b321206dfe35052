package com.pelreria.kaybee.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jraska.falcon.Falcon;

import java.io.File;

public class Utilities {

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network at all, hence the null check.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A dialog with an OK button over an activity; any other context (the application's, from
     * a service or a static task) gets a toast instead.
     */
    public static void Alert(Context context, String title, String message) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // With no title, the toast shows just the message, with no leading line break.
            Toast.makeText(context, TextUtils.isEmpty(title) ? message : title + "\n" + message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves a screenshot of the activity as name + ".jpg" in the user's pictures folder.
     */
    public static void falconSave(Activity activity, String name) {
        // Writing to this shared folder needs WRITE_EXTERNAL_STORAGE, one of the permissions the
        // first run asks for.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is not checked. mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        Falcon.takeScreenshot(activity, new File(dir, name + ".jpg"));
    }
}
