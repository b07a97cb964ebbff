package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ConfigCreator: creates a new SCDAQConfig.
 */
final class ConfigCreator implements Parcelable.Creator {
  /*
   * (non-Javadoc)
   * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
   */
  public final Object createFromParcel(final Parcel source) {
    // Reading the parcel's fields is left to the SCDAQConfig constructor.
    return new SCDAQConfig(source, (byte) 0);
  }

  /*
   * (non-Javadoc)
   * @see android.os.Parcelable.Creator#newArray(int)
   */
  public final Object[] newArray(final int size) {
    // The array is typed SCDAQConfig so that unparcelled arrays keep their element type; every
    // slot starts null.
    return new SCDAQConfig[size];
  }
}
