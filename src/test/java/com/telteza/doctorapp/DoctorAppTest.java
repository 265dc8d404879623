/*
 * Robolectric tests that drive the login and task screens against a ClinicServer started on the
 * port taken from mServiceURL.ServerAddress. setUp starts a fresh server before each test and
 * tearDown stops it after, so a task closed in one test is open again in the next. AsyncTask
 * background work runs inline, and each click is followed by idling the main looper, which
 * delivers the fetched result. The helpers submit, tasks, at and click set up state and act as a
 * user would; the tests then check fields, toasts, started intents and the stub map.
 */
package com.telteza.doctorapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telteza.doctorapp.service.mServiceURL;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorAppTest {
    /**
     * Used as the email typed at login and as the id saved for a logged-in doctor, so both screens
     * work on the same account.
     */
    static final String ASHA = "asha.rao@clinic.example";
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own server address, so the app's requests reach this
        // server; the server reads clinic.tsv again on each start.
        server = ClinicServer.start(URI.create(mServiceURL.ServerAddress).getPort());
        // The executor runs each background job on the calling thread, but onPostExecute is still
        // posted to the main looper, which is why every action is followed by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges, so the port
        // is free for the next test.
        server.stop(0);
    }

    /**
     * A new activity on each call keeps errors and input from an earlier submit out of the result.
     */
    RegistrationActivity submit(String email, String password) {
        RegistrationActivity a = Robolectric.setupActivity(RegistrationActivity.class);
        a.et_regEmail.setText(email);
        a.et_regPwd.setText(password);
        a.bt_regSubmit.performClick();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    // The device is last seen at lat, lng
    void at(double lat, double lng) {
        // The shadow LocationManager holds this as the last GPS fix; the stub LocationServices
        // reads it from there.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    // The task screen of Asha, who logged in (no location without permission)
    MainActivity tasks(boolean permitted) {
        // The id is saved before the activity is created, so the screen opens as if this doctor
        // had logged in.
        app.getSharedPreferences("VALUE", Context.MODE_PRIVATE).edit().putString("id", ASHA).commit();
        if (permitted) {
            // Without this grant, ACCESS_FINE_LOCATION stays denied, which is the case the
            // permission-request test needs.
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        }
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Delivers the task list fetched while the activity was being set up.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    void click(MainActivity a, int row, int id) {
        // getView with a null convertView builds a new, unattached row for the given index; the
        // click still reaches whatever listener the adapter set on that view.
        a.lv_main.getAdapter().getView(row, null, a.lv_main).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loginFieldErrorsKeepTheScreen() {
        RegistrationActivity a = submit("", "asha123");
        assertEquals("Enter Email ID", a.et_regEmail.getError().toString());
        a = submit(ASHA, "asha1");
        // Five characters is too short; the check for six lives in the activity.
        assertEquals("Password Must be 6 Char", a.et_regPwd.getError().toString());
        assertFalse(a.isFinishing());
        // No toast at all after either submit.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensTheTaskScreenOnlyForTheRightPassword() {
        // The server answers {"result":false}, so the screen must stay open and start nothing.
        RegistrationActivity a = submit(ASHA, "wrong-password");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a = submit(ASHA, "asha123");
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(ASHA, a.GetLogIn());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The password contains '/' and '#'. The server splits the raw path on '/' before
        // decoding, so this login succeeds only if both characters are sent percent-encoded.
        a = submit("meera.das@clinic.example", "meera/#24");
        assertTrue(a.isFinishing());
    }

    @Test
    public void taskListShowsTheDoctorsTasks() {
        MainActivity a = tasks(false);
        // Expects the server to hold exactly two open tasks for ASHA.
        assertEquals(2, a.lv_main.getAdapter().getCount());
        View row = a.lv_main.getAdapter().getView(1, null, a.lv_main);
        assertTrue(((TextView) row.findViewById(R.id.tv_cell_patiantDtl)).getText().toString().startsWith("Sunita Das"));
    }

    @Test
    public void mapIconShowsThePatientsPlaceAndCancelHidesIt() {
        MainActivity a = tasks(false);
        click(a, 1, R.id.iv_dialogMap);
        assertEquals(View.VISIBLE, a.rl_dialog_map.getVisibility());
        // The map is the stub GoogleMap, which only records markers and the camera, so position
        // and zoom can be read back directly.
        assertEquals(1, a.mMap.markers.size());
        assertEquals(22.5868, a.mMap.markers.get(0).position.latitude, 1e-9);
        assertEquals(88.4171, a.mMap.camera.target.longitude, 1e-9);
        assertEquals(15, a.mMap.camera.zoom, 0);

        a.bt_dialog_cancel.performClick();
        assertEquals(View.GONE, a.rl_dialog_map.getVisibility());
        assertTrue(a.mMap.markers.isEmpty());
    }

    @Test
    public void rejectClosesTheTask() {
        MainActivity a = tasks(false);
        List<Runnable> fetches = new ArrayList<>();
        // From here on, background jobs are queued rather than run, so each fetch can be released
        // one at a time.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // The click queues the reject call; running it and idling delivers its answer, which
        // queues the reload of the list.
        click(a, 0, R.id.bt_cell_Reject);
        fetches.remove(0).run();
        shadowOf(getMainLooper()).idle();
        // Laying the list out makes the adapter build its rows from the data it holds before the
        // reload arrives.
        a.lv_main.layout(0, 0, 480, 800); // while the new list is on its way
        fetches.remove(0).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, a.arrayList.size());
        // Only the task with UID "2" is left.
        assertEquals("2", a.arrayList.get(0).UID);
    }

    @Test
    public void doneClosesTheTaskOnlyWithin100Metres() {
        MainActivity a = tasks(true);
        // The location is set after the screen opened, so Done has to read it at click time.
        at(22.5868, 88.4171); // found only after the screen opened
        // Row 0 is far from the device, so a toast reports the distance and both tasks stay.
        click(a, 0, R.id.bt_cell_Done);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("You are [0-9.]+ Metre distance from patient Location"));
        assertEquals(2, a.arrayList.size());

        // Row 1 is the patient at the device's own coordinates, the same ones the map test shows,
        // so this Done closes it.
        click(a, 1, R.id.bt_cell_Done);
        assertEquals(1, a.arrayList.size());
        assertEquals("1", a.arrayList.get(0).UID);
    }

    @Test
    public void callDialsTheNumberInTheDetails() {
        MainActivity a = tasks(false);
        click(a, 0, R.id.bt_call_pat);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is taken from the patient details shown in row 0.
        assertEquals("tel:9830012345", call.getDataString());
    }

    @Test
    public void locationAsksForPermissionAndRestartsWhenGranted() {
        at(22.5, 88.3);
        MainActivity a = tasks(false);
        // Without the grant, opening the screen requests the permission and reads no location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(a.mLastLocation);

        // The denial toast uses the activity's own text; the screen stays open.
        a.onRequestPermissionsResult(123, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("WRITE_CONTACTS Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.onRequestPermissionsResult(123, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // On grant the activity finishes and starts itself again, so the new instance can read the
        // location.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationWithPermissionReadsTheLastLocation() {
        at(22.5, 88.3);
        MainActivity a = tasks(true);
        assertEquals(22.5, a.mLastLocation.getLatitude(), 0);
        // With permission, start-up reads the last fix and turns on the map's my-location layer.
        assertTrue(a.mMap.myLocationEnabled);
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity a = tasks(false);
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers a button click through a message on the main looper, so it takes
        // effect only after idling.
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
