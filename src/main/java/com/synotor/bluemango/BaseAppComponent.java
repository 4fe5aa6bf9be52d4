/*
 * Empty abstract base class; declares no members and adds no behavior.
 */
package com.synotor.bluemango;

public abstract class BaseAppComponent {
}
