/*
 * Shows the logged-in doctor's assigned work items in a list and lets each one be mapped, called,
 * rejected or marked done. onCreate binds the views and gives the adapter the same list object the
 * activity fills. getTaskList then requests items for the ID stored in the "VALUE" preferences and
 * refills that list when the response arrives. Reject and Done each send a request built from the
 * item's ids and call getTaskList again when it returns. A GoogleApiClient with the location API
 * is connected in onStart and disconnected in onStop, and its last known location backs the
 * 100-metre check that gates Done.
 */
package com.telteza.doctorapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telteza.doctorapp.service.mAsyncTask;
import com.telteza.doctorapp.service.mServiceURL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    Context context = this;
    ListView lv_main;
    /**
     * The adapter holds this same reference, so clearing and refilling it and then calling
     * notifyDataSetChanged is all a refresh needs.
     */
    ArrayList<mData> arrayList;
    ListAdepter adepter;

    /**
     * Assigned only by showMap, so it stays null until a map has been shown once.
     */
    Marker patientMarker;

    RelativeLayout rl_dialog_map;
    Button bt_dialog_cancel;

    GoogleMap mMap;

    GoogleApiClient mGoogleApiClient;

    /**
     * Overwritten both by onConnected and by every getDistance call, so it holds whichever read
     * happened last.
     */
    Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lv_main = findViewById(R.id.lv_main);
        rl_dialog_map = findViewById(R.id.rl_dialog_map);
        bt_dialog_cancel = findViewById(R.id.bt_dialog_cancel);
        arrayList = new ArrayList<>();
        adepter = new ListAdepter(context, arrayList);

        // The list starts empty here and is filled later, when the asynchronous task request
        // completes.
        lv_main.setAdapter(adepter);

        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rl_dialog_map.setVisibility(View.GONE);
                    // If no map has been shown yet, patientMarker is null and this throws. The
                    // catch absorbs that after the dialog is already hidden.
                    patientMarker.remove();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_dialog)).getMap();


        try {
            getTaskList();
        }catch (Exception e){
            e.printStackTrace();
        }

        rl_dialog_map.setVisibility(View.GONE);

        // The client is built once, before onStart runs, because onStart calls connect on it
        // without a null check.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // connect is paired with disconnect in onStop; onConnected or onConnectionFailed reports
        // the outcome later.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void getTaskList() throws Exception {
        String mUrl = mServiceURL.ServerAddress + "work-assign/";
        mUrl += "docid/" + Uri.encode(GetLogInID());

        mAsyncTask m = new mAsyncTask(context, mUrl, new mAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                try {
                    Toast.makeText(MainActivity.this, "docid-" + GetLogInID(), Toast.LENGTH_LONG).show();

                    JSONArray mjArr = new JSONArray(output);
                    // Clearing first means each refresh after Done or Reject replaces the rows
                    // instead of appending duplicates.
                    arrayList.clear();

                    for (int i = 0; i < mjArr.length(); i++) {
                        JSONObject mObj = mjArr.getJSONObject(i);

                        // setValue returns a separate new mData, not the instance it is called on.
                        // A parse failure inside it still yields an item, with defaults for the
                        // fields it could not read.
                        arrayList.add(new mData().setValue(mObj));
                    }

                    adepter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        m.execute();
    }

    /**
     * Reads the email that RegistrationActivity.StoreLogin saved under "id", or an empty string if
     * none was saved.
     */
    public String GetLogInID() {
        return getSharedPreferences("VALUE", MODE_PRIVATE).getString("id", "");
    }

    /**
     * Adapts the shared list of mData items to rows that each carry a name, a description and four
     * action controls.
     */
    public class ListAdepter extends BaseAdapter {
        ArrayList<mData> arr_info;
        private LayoutInflater mInflater;
        SharedPreferences prefs;
        Context context;

        public ListAdepter(Context context, ArrayList<mData> arr_info) {
            mInflater = LayoutInflater.from(context);
            this.arr_info = arr_info;
            this.context = context;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            Log.i("ListAdepter ", "ArrayList Size = " + this.arr_info.size());
        }

        public int getCount() {
            return arr_info.size();
        }

        public Object getItem(int position) {
            return arr_info.get(position);
        }

        /**
         * The row position doubles as the ID, so IDs shift whenever the list is refilled.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each inflated row stores its looked-up views in a ViewHolder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.influater_patyent_list, null);

                holder.tv_name = convertView.findViewById(R.id.tv_cell_patiantNm);
                holder.tv_datails = convertView.findViewById(R.id.tv_cell_patiantDtl);
                holder.bt_cell_Reject = convertView.findViewById(R.id.bt_cell_Reject);
                holder.bt_cell_Done = convertView.findViewById(R.id.bt_cell_Done);
                holder.bt_call_pat = convertView.findViewById(R.id.bt_call_pat);
                holder.iv_dialogMap = convertView.findViewById(R.id.iv_dialogMap);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(arr_info.get(position).NAME);
            holder.tv_datails.setText(arr_info.get(position).ADDRESS);

            // Listeners are reassigned on every bind, so a recycled row acts on its current
            // position rather than the one it was first built for.
            holder.iv_dialogMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap(arr_info.get(position));
                }
            });

            holder.bt_cell_Reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getTaskReject(arr_info.get(position));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            holder.bt_call_pat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callpat(arr_info.get(position));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            holder.bt_cell_Done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Done is sent only when the item is at most 100.0 metres from the last
                        // known location. At 100.00 it is sent; at 100.01 a toast shows the
                        // distance instead.
                        if (getDistance(arr_info.get(position).latLng) <= 100.0){
                            getTaskDone(arr_info.get(position));
                        }else{
                            // This calls getDistance a second time, which re-reads the location
                            // and shows its coordinate toast again.
                            Toast.makeText(MainActivity.this, "You are "+getDistance(arr_info.get(position).latLng)+" Metre distance from patient Location", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView tv_name;
            TextView tv_datails;
            Button bt_cell_Reject;
            Button bt_cell_Done;
            Button bt_call_pat;
            ImageView iv_dialogMap;
        }
    }

    /**
     * Reveals the map overlay with a single azure marker at the item's coordinates and animates
     * the camera to zoom level 15.
     */
    public void showMap(mData data){
        rl_dialog_map.setVisibility(View.VISIBLE);
        // Clearing first keeps markers from earlier items from piling up on the shared map.
        mMap.clear();

        patientMarker = mMap.addMarker(new MarkerOptions().position(data.latLng).title(data.NAME)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(data.latLng, 15);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Builds ServerAddress + "work-done/docid/<encoded DocID>/wid/<UID>". The response body is
     * ignored and only triggers a list refresh.
     */
    private void getTaskDone(mData data) throws Exception {
        String mUrl = mServiceURL.ServerAddress + "work-done";
        mUrl += "/docid/" + Uri.encode(data.DocID);
        mUrl += "/wid/" + data.UID;

        mAsyncTask m = new mAsyncTask(context, mUrl, new mAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                try {
                    getTaskList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        m.execute();
    }

    /**
     * Sends to "approve-work" with status 0, using "workid" where Done uses "wid". Like Done, it
     * refreshes the list once the response arrives.
     */
    private void getTaskReject(mData data) throws Exception {
        String mUrl = mServiceURL.ServerAddress + "approve-work";
        mUrl += "/docid/" + Uri.encode(data.DocID);
        mUrl += "/workid/" + data.UID;
        mUrl += "/status/0";

        mAsyncTask m = new mAsyncTask(context, mUrl, new mAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                try {
                    getTaskList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        m.execute();
    }

    private void callpat(mData data){
        // Takes the text between "Phone :" and ", Email". For "X, Phone : 98765, Email y", the
        // start index plus 8 skips the marker and one following space, giving "98765". A missing
        // marker makes lastIndexOf return -1 and substring throw, which the Call button's catch
        // absorbs.
        int phoneStart = data.ADDRESS.lastIndexOf("Phone :");
        int phoneEnd = data.ADDRESS.lastIndexOf(", Email");

        String ph = data.ADDRESS.substring(phoneStart + 8, phoneEnd);
        Toast.makeText(this, ph, Toast.LENGTH_LONG).show();


        // ACTION_CALL places the call directly and needs the CALL_PHONE permission. A failing
        // start is caught below.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + ph));

        try{
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onConnected(Bundle bundle) {
        System.out.println("onConnected............");

        // The fully qualified android.Manifest is needed because this package's own Manifest class
        // would otherwise shadow it. A request is made only when both fine and coarse location are
        // denied.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            mMap.setMyLocationEnabled(true);

            // The last location can be null, for example before any fix; the try below then
            // catches the exception from reading its coordinates.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            try {
                System.out.println("mLatitude = > " + String.valueOf(mLastLocation.getLatitude()));
                System.out.println("mLongitude = > " + String.valueOf(mLastLocation.getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("onConnectionSuspended............" + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("onConnectionFailed............" + connectionResult);
    }

    /**
     * Ties the permission request made in onConnected to its result below.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // On a grant, the activity restarts with its own intent so that onCreate and
                // onConnected run again with the permission in place.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent inn = getIntent();
                    finish();
                    startActivity(inn);
                } else {
                    Toast.makeText(this, "WRITE_CONTACTS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 1000 ms × 60 × 2 = 120000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result = false;

        if (currentBestLocation == null) {
            result = true; // A new location is always better than no location
        } else {

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // For example, a fix taken 150000 ms after the current one has timeDelta 150000, which
            // exceeds 120000 and counts as significantly newer.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                result = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                result = false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // The float difference in metres is truncated to an int. Accuracies of 30.6 and
                // 30.0 give a delta of 0, which counts as neither more nor less accurate.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // A delta above 200 metres rules out the last same-provider fallback below.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());


    /*
     * Determine location quality using a combination of timeliness
     * and accuracy
     */
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    // Example: a newer fix that is 50 metres less accurate and from the same
                    // provider is accepted here; from a different provider, the result stays
                    // false.
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a single null counts as different.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. "Yes" finishes the activity, and "No" has no listener,
        // so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .create().show();
    }

    public double getDistance(LatLng uLatLng){
        // Builds a Location from the item's coordinates so that Location.distanceTo can measure
        // metres to it.
        Location selected_location = new Location("locationA");
        selected_location.setLatitude(uLatLng.latitude);
        selected_location.setLongitude(uLatLng.longitude);
        // The location is fetched again on each call. If it is null, distanceTo throws to the
        // caller, and the Done listener's catch absorbs it.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        double distance = mLastLocation.distanceTo(selected_location);

        Toast.makeText(this, String.valueOf(mLastLocation.getLatitude())+","+
                        String.valueOf(mLastLocation.getLongitude())+","+
                        String.valueOf(selected_location.getLatitude())+","+
                        String.valueOf(selected_location.getLongitude())
                , Toast.LENGTH_LONG).show();

        // Truncates to two decimals: 123.4567 × 100 = 12345.67, floored to 12345, then divided to
        // give 123.45.
        return Math.floor(distance * 100) / 100;
    }
}
