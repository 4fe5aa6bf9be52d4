package app.liveroom.engine

/**
 * Marks the app's service component for the live-room engine (ServiceComponentImpl).
 */
interface EngineService
