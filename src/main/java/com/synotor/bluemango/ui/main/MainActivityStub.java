/*
 * Declares an empty abstract class with no members, which cannot be instantiated.
 */
package com.synotor.bluemango.ui.main;

public abstract class MainActivityStub {}
