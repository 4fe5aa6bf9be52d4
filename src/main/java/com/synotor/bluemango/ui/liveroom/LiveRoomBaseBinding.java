/*
 * Declares an empty abstract base type with no members or state.
 */
package com.synotor.bluemango.ui.liveroom;

abstract public class LiveRoomBaseBinding {

}
