package com.pelreria.kaybee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreria.kaybee.activity.MainActivity;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.view.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): a new user's first run of the launcher, MainActivity, in
 * Robolectric against the backend stand-in, printing what each screen shows up to the news tab.
 * Its name keeps surefire from running it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void firstRun() throws Exception {
        Harness.setUp();
        LocationManager lm = (LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The loading dialog covers the others until the data is in, and the tutorial is behind.
        Harness.settle();
        PagerContainer tutorial = (PagerContainer) main.findViewById(R.id.pager_container);
        System.out.println("Tutorial pages: " + tutorial.getViewPager().getAdapter().getCount());

        // The first dialog shown must be the permission rationale AlertDialog; the cast fails
        // otherwise.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        System.out.println("Dialog: " + shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work, so the permission request has been made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        System.out.println("Permissions asked: " + Arrays.toString(asked));
        // Permissions are granted first, so checks made from the callback below find them granted.
        Harness.grantRuntime();
        // One PERMISSION_GRANTED per requested permission, in the same order.
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(124, asked, granted);

        answer("allow");
        answer("ok");
        main.findViewById(R.id.skip).performClick();

        // Robolectric only records the intent MainActivity started, so the master screen is built
        // from that intent by hand.
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Harness.settle();
        ListView news = (ListView) master.findViewById(R.id.my_list_view);
        System.out.println("Master screen, news tab: " + news.getAdapter().getCount() + " rows");
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            System.out.println("  " + ((NewsItemHolder) news.getAdapter().getItem(i)).getTitle());
        }
        Harness.tearDown();
    }

    /** Prints the app's latest two-button dialog and presses the button with the given label. */
    private static void answer(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) d.findViewById(R.id.tv_title)).getText()
                + " / " + ((TextView) d.findViewById(R.id.tv_subtitle)).getText());
        TextView left = (TextView) d.findViewById(R.id.left_btn);
        TextView right = (TextView) d.findViewById(R.id.right_btn);
        // The label is matched against the left button, ignoring case; any other label presses the
        // right button without checking its text.
        View pick = left.getText().toString().equalsIgnoreCase(button) ? left : right;
        System.out.println("  pressed " + ((TextView) pick).getText());
        pick.performClick();
    }
}
