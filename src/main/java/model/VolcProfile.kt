package model

/**
 * A user profile for the Volcengine tracker; its serialized fields are what is sent.
 */
interface VolcProfile
