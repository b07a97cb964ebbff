/*
 * An empty final class with no fields or methods.
 */
package com.fenvolio.sharedcontrols;

public final class Placeholder {
}
