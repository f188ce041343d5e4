/*
 * Holds one map point for the maps-utils clustering library: its position plus a name, address,
 * speed, icon and course to show with it.
 */
package com.prideria.dssd.core.ui.historytrack;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mName;
    private final String mAddr;
    private final Integer mySpd;
    private final BitmapDescriptor itemBitMap;
    private final Float myCoarse;
    /**
     * The course arrives as an Integer and is stored as a Float, so a null coarse throws a
     * NullPointerException here; the other arguments are kept as given.
     */
    public MyItem(double lat, double lng, BitmapDescriptor myBtmap,String name,String addr,Integer spd, Integer coarse) {
        mPosition = new LatLng(lat, lng);
        mName = name;
        mAddr= addr;
        mySpd=spd;
        itemBitMap=myBtmap;
        myCoarse=coarse.floatValue();
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
    public Integer getMySpd() {
        return mySpd;
    }
    public Float getMyCoarse() {
        return myCoarse;
    }
    public BitmapDescriptor getMyBitmap() {
        return itemBitMap;
    }
    public String getName() {
        return mName;
    }
    public String getAddr() {
        return mAddr;
    }
}
