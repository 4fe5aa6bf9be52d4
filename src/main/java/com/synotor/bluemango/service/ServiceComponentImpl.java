/*
 * Declares a final EngineService implementation that adds no members of its own.
 */
package com.synotor.bluemango.service;

import app.liveroom.engine.EngineService;

public final class ServiceComponentImpl implements EngineService {

}
