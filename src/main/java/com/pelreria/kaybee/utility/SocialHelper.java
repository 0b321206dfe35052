/*
 * Builds intents that share to or open social apps. The share, Instagram and Twitter paths target
 * the specific app when one is found and otherwise fall back to an untargeted share or web intent.
 * The Facebook path picks its URI from the installed app's version and falls back to the web page.
 * getLineIntent returns null when the package lookup fails.
 */
package com.pelreria.kaybee.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelreria.kaybee.R;

import java.util.List;

public class SocialHelper {

    /**
     * Starts the activity directly, so it throws ActivityNotFoundException if nothing handles the
     * share. No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
     */
    public static void doShareLine(Context context, String url_){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url_);
        sendIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
        for (final ResolveInfo info : matches) {
            // Only the package name is lowercased before the prefix test. The first match is used;
            // with no match the intent stays untargeted and any handler may receive it.
            if (info.activityInfo.packageName.toLowerCase().startsWith(context.getString(R.string.line_package_name))) {
                sendIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }

        context.startActivity(sendIntent);
    }

    public static Intent getFBIntent(Context context, String facebookId) {
        String FACEBOOK_URL = "https://www.facebook.com/" + facebookId;
        Intent intent;
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else { //older versions of fb app
                Uri uri = Uri.parse("fb://profile/" + facebookId);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Uri uri = Uri.parse(FACEBOOK_URL);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }

    /**
     * Any exception from the lookup leaves the result null, so callers must check it before
     * calling startActivity.
     */
    public static Intent getLineIntent(Context context, String id){
        Intent intent = null;
        try {
            context.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            String LINE_ID = "http://line.me/ti/p/~" + id;

            intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(LINE_ID));
        } catch (Exception e) {
            // LINE is not installed; no intent is returned
        }
        return intent;
    }

    public static Intent getInstagramIntent(Context context, String userID) {

        Uri uri = Uri.parse("http://instagram.com/_u/" + userID);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage("com.instagram.android");

        // Only the app-targeted intent gets NEW_TASK; the web fallback is returned without that
        // flag.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ins = isIntentAvailable(context, i);
        return ins ? i : new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userID));
    }

    private static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, and a single
        // match is enough.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static Intent getTwitterIntent(Context context, String userID){
        Uri uri = Uri.parse("twitter://user?screen_name=" + userID);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.twitter.android");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the Twitter app does not resolve, the method falls back to the profile web page,
        // which also lacks the NEW_TASK flag.
        boolean ins = isIntentAvailable(context, intent);
        return ins ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + userID));
    }


}
