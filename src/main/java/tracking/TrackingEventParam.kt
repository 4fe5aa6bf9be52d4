package tracking

/**
 * An event's parameters for the Volcengine tracker; its serialized fields are what is sent.
 */
interface TrackingEventParam
