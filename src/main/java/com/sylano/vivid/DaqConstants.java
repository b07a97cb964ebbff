/*
 * Empty final class with no fields, methods or declared constructor.
 */
package com.sylano.vivid;

public final class DaqConstants {

}
