/*
 * Static hook prepare() whose body is empty; calling it does nothing.
 */
package com.synotor.bluemango.util;

public abstract class ApiBridge {
  public static void prepare() {
    // no-op
  }
}
