/*
 * Implements the engine's event listener interface and keeps the BaseChatDecorator passed at
 * construction in a public final field.
 */
package com.synotor.bluemango.ui.liveroom.business;

import app.liveroom.engine.LiveRoomEngine;

public final class LiveRoomBusinessProvider implements LiveRoomEngine.EngineEventListener {

    public final BaseChatDecorator delegate;

    public LiveRoomBusinessProvider(BaseChatDecorator delegate) {
        this.delegate = delegate;
    }
}
