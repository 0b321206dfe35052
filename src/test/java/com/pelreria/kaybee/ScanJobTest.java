/*
 * Drives the Scan tab of a MasterActivity built by MasterJobTest.master. Codes are handed straight
 * to ScanFragment.handleResult, and scan() reads the ScanStatusFragment that then fills
 * scan_content_container as one "icon / check / remark / reward" string. close() presses the
 * status screen's close button and checks three things: the screenshot named after ScanManager's
 * request time is in the public Pictures directory, it has the window's size, and the scanner is
 * back. Tests keep the order openScanTab, then scan and close in turn, because scan casts the
 * container to ScanFragment and close asserts that the status screen is showing.
 */
package com.pelreria.kaybee;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.fragment.ScanFragment;
import com.pelreria.kaybee.fragment.ScanStatusFragment;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.ScanManager;
import com.pelreria.kaybee.model.MapClusterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Scan tab's scanner, the server checks and the status screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    /**
     * Set by openScanTab; every helper reads its views and fragments from this activity.
     */
    private MasterActivity master;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    private void openScanTab() {
        // The activity comes from MasterJobTest.master(null), and the Scan tab is chosen by
        // clicking its radio button.
        master = MasterJobTest.master(null);
        master.findViewById(R.id.menuQrRadioButton).performClick();
        showMenu();
    }

    /** The scanner shows the bottom menu 100 ms after it resumes. */
    private void showMenu() {
        Harness.settle();
        // Moves the main looper's clock 100 ms ahead, so the delayed showing of the menu runs
        // before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, master.findViewById(R.id.root_menu).getVisibility());
    }

    private Fragment inContainer() {
        // Whatever fills the scan container now: a ScanFragment before a scan, a
        // ScanStatusFragment after one.
        return master.getSupportFragmentManager().findFragmentById(R.id.scan_content_container);
    }

    /** Hands a code to the scanner and returns what the status screen shows: icon, texts, reward. */
    private String scan(String code) {
        ((ScanFragment) inContainer()).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        Harness.settle();
        View v = inContainer().getView();
        // The icon is identified by the resource it was created from, whose entry name (for
        // example status_success) leads the result string.
        int icon = shadowOf(((ImageView) v.findViewById(R.id.status_status)).getDrawable()).getCreatedFromResId();
        TextView reward = (TextView) v.findViewById(R.id.status_reward);
        // A hidden remark shows as "-", and a hidden reward is left out entirely, so most expected
        // strings have three parts and a reward scan has four.
        return master.getResources().getResourceEntryName(icon) + " / " + text(v, R.id.status_check) + " / "
                + (v.findViewById(R.id.status_remark).getVisibility() == View.VISIBLE ? text(v, R.id.status_remark) : "-")
                + (reward.getVisibility() == View.VISIBLE ? " / " + reward.getText() : "");
    }

    /** Presses the status screen's close button: the picture is saved and the scanner comes back. */
    private void close() throws Exception {
        assertTrue(inContainer() instanceof ScanStatusFragment);
        assertEquals(View.GONE, master.findViewById(R.id.root_menu).getVisibility());
        // The stamp is taken from ScanManager's request time before the click. The picture's file
        // name is that stamp followed by "0.jpg".
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(ScanManager.getInstance().getDao().getRequestTime());
        inContainer().getView().findViewById(R.id.close).performClick();
        showMenu();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falcon does take the screenshot under Robolectric: the whole window as an image.
        Bitmap shot = BitmapFactory.decodeFile(new File(pictures, stamp + "0.jpg").getPath());
        assertEquals(master.getWindow().getDecorView().getWidth(), shot.getWidth());
        assertEquals(master.getWindow().getDecorView().getHeight(), shot.getHeight());
        assertTrue(inContainer() instanceof ScanFragment);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A country is chosen through the picker's search, which finds 7 matches for "land" and 1 for
     * "ja". Product codes then run through the states genuine, already used, genuine with a reward
     * and picture, counterfeit and suspended.
     */
    @Test
    public void productCodesShowEachStateAndCloseSavesThePicture() throws Exception {
        openScanTab();
        assertTrue(inContainer() instanceof ScanFragment);
        View scanner = inContainer().getView();
        scanner.findViewById(R.id.scan_country_code).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.country_list);
        EditText search = (EditText) picker.findViewById(R.id.country_search);
        search.setText("land");
        waitForCount(list, 7);
        search.setText("ja");
        waitForCount(list, 1);
        // Item 0 is the one remaining match; clicking it closes the picker and sets the country
        // code to +81.
        list.performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("+81", text(scanner, R.id.scan_country_code));
        ((EditText) scanner.findViewById(R.id.scan_mobile)).setText("812345678");

        assertEquals("status_success / This product is genuine / You can buy this product",
                scan("PD0000000000000001"));
        // The status screen shows the chosen code and the typed number joined by one space.
        assertEquals("+81 812345678", text(inContainer().getView(), R.id.status_phone));
        close();
        // The same code scanned a second time is reported as already used, so the order of these
        // scans matters.
        assertEquals("status_warning_alreadyused / Already checked / This QR code has already been used",
                scan("PD0000000000000001"));
        close();
        assertEquals("status_success / This product is genuine / You can buy this product / Kaybee tote bag",
                scan("PD0000000000000003"));
        assertEquals(View.VISIBLE, inContainer().getView().findViewById(R.id.status_img).getVisibility());
        close();
        assertEquals("status_fail / This product is counterfeit / You cannot buy this product",
                scan("PD0000000000000099"));
        close();
        assertEquals("status_warning_suspend / Already checked / This QR code is suspended",
                scan("PD0000000000000004"));
        close();
    }

    /**
     * A location is set before the tab opens, so the agent list already leads with
     * AG00000000000004. Dealer codes then give dealer success or failure. An unknown agent code
     * fails to update, and a known one is moved to the current position and comes first in the
     * list.
     */
    @Test
    public void dealerAndLocationCodes() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(13.70);
        here.setLongitude(100.60);
        AgentManager.getInstance().setCurrentLocation(here, "Bang Na, Bangkok");
        openScanTab();
        assertEquals("AG00000000000004", AgentManager.getInstance().getDao().get(0).code);

        assertEquals("status_success_dealer / Authorized dealer / You can buy this product",
                scan("DL000000000001"));
        close();
        assertEquals("status_fail_dealer / Not an authorized dealer / You cannot buy this product",
                scan("DL000000000099"));
        close();
        assertEquals("status_fail_location / Cannot update the location / Please try again later",
                scan("AG00000000000099"));
        close();
        assertEquals("status_success_location / Location updated / -", scan("AG00000000000002"));
        MapClusterItem moved = AgentManager.getInstance().getDao().get(0);
        assertEquals("AG00000000000002", moved.code);
        // The moved agent's latitude equals the location set above, to within 1e-9.
        assertEquals(13.70, moved.getPosition().latitude, 1e-9);
        close();
    }

    @Test
    public void statusScreenWithoutAResultClosesToTheScanner() {
        // As after the app was recreated on the status screen: the scan manager holds no result.
        openScanTab();
        master.getSupportFragmentManager().beginTransaction()
                .replace(R.id.scan_content_container, ScanStatusFragment.newInstance("")).commit();
        Harness.settle();
        // Even with no result held, close brings back the scanner and its menu.
        inContainer().getView().findViewById(R.id.close).performClick();
        showMenu();
        assertTrue(inContainer() instanceof ScanFragment);
    }

    /** The country filter runs on its own thread and publishes on the main looper. */
    private static void waitForCount(ListView list, int count) throws InterruptedException {
        // Polls at most 300 times at 10 ms, idling the main looper each time; the assert after the
        // loop then fails with the last count seen if the count never reached the target.
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
