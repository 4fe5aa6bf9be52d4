/*
 * Declares an empty abstract base type with no members or state.
 */
package com.synotor.bluemango.service;

abstract public class BaseServiceModule {

}
