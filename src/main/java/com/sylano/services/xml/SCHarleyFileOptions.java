package com.sylano.services.xml;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a public, mutable list of the document's vehicles, created empty, alongside the inherited
 * base fields.
 */
public class  SCHarleyFileOptions extends SCBaseXmlObject implements Parcelable{
    public ArrayList<SCOptionVehicle> vehicles;

    public SCHarleyFileOptions() {
        vehicles = new ArrayList<SCOptionVehicle>();
    }
}
