package com.synotor.bluemango.util;

/**
 * Abstract class with no members; it declares nothing to call.
 */
public abstract class ReservedUtilsThree {
}
