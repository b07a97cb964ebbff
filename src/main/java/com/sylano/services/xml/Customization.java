/*
 * Holds four text fields of a customization record and renders them as a labelled multi-line
 * string, where any unset field prints as null.
 */
package com.sylano.services.xml;

public final class Customization {
    String type;
    String manufacturer;
    String model;
    String subType;

    @Override
	public final String toString() {
        return "\nCustomization" +
                " \nType : " + type +
                "\nManufacturer : " + manufacturer +
                "\nModel :" + model +
                "\nSubType : " + subType +
                "\n";
    }

}
