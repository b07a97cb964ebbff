/*
 * Declares a final class with no members, so its instances carry no state.
 */
package com.sylano.services.avi;

public final class EmptyHolder {

}
