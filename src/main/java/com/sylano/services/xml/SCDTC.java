package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trouble code of an ECU: the code and type from the document, the OEM of the document, and
 * the message and description filled from the vehicle database.
 */
public class SCDTC implements Parcelable {

	public static final Parcelable.Creator CREATOR = new DtcCreator();

	private final String code;
	private String type;
	private String oem;
	private String message;
	private String description;

	public SCDTC(final String code) {
		this.code = code;
	}

	/**
	 * Reads in writeToParcel order: code, type, oem, message, description.
	 */
	SCDTC(Parcel in) {
		code = in.readString();
		type = in.readString();
		oem = in.readString();
		message = in.readString();
		description = in.readString();
	}

	public final String getCode() {
		return code;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setOem(String oem) {
		this.oem = oem;
	}

	/**
	 * The system a web search names with the code: the OEM of the document.
	 */
	public final String getSystemName() {
		return oem;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append(code).append(" (").append(type).append(") ").append(oem);
		builder.append(": ").append(message).append(" - ").append(description);
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(type);
		dest.writeString(oem);
		dest.writeString(message);
		dest.writeString(description);
	}
}
