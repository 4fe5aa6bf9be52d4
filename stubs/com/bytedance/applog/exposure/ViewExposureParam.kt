/*
 * Stand-ins for the AppLog SDK's view-exposure types (see com.bytedance.applog.AppLog): the
 * stand-in tracks no exposure, so they carry nothing.
 */
package com.bytedance.applog.exposure

class ViewExposureParam

interface IExposureConfig
