/*
 * An exposure config whose defaults are a minOffset of 30 and a scrollCallback that returns true
 * for every parameter.
 */
package app.exposure

import com.bytedance.applog.exposure.IExposureConfig
import com.bytedance.applog.exposure.ViewExposureParam

data class ScrollObserveConfig(
    val minOffset: Int = 30,
    val scrollCallback: (ViewExposureParam) -> Boolean = { true },
) : IExposureConfig
