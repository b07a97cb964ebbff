package com.sylano.services.xml;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a public, mutable options list, created empty, alongside the inherited base fields.
 */
public class  SCHarleyFileOptions extends SCBaseXmlObject implements Parcelable{
    public ArrayList options;

    public SCHarleyFileOptions() {
        options = new ArrayList();
    }
}
