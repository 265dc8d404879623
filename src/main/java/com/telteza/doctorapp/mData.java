/*
 * Holds one work item read from a JSON object: its ids, description text and coordinates.
 * MainActivity lists, maps, dials, measures and reports these items.
 */
package com.telteza.doctorapp;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class mData {
    String NAME;
    String ADDRESS;
    String PHONE;

    String UID;
    String DocID;

    LatLng latLng = new LatLng(23.446282, 88.310461);

    /**
     * Fills a fresh instance instead of this one. NAME is never assigned here, and on a parse
     * error the fields not yet read keep their defaults.
     */
    public mData setValue(JSONObject mObj){
        mData m = new mData();
        try {
            m.UID = mObj.getString("workid");
            m.DocID = mObj.getString("docid");
            m.ADDRESS = mObj.getString("wdesc");
            m.PHONE = "0";

            m.latLng = new LatLng(Double.parseDouble(mObj.getString("lat")), Double.parseDouble(mObj.getString("long")));
        }catch (Exception e){
            e.printStackTrace();
        }
        return m;
    }
}
