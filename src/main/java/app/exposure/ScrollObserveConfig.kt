package app.exposure

import app.exposureconfig.ExposureConfig
import com.bytedance.applog.exposure.ViewExposureParam

/**
 * Defaults: minOffset is 30 and scrollCallback returns true for every param.
 */
data class ScrollObserveConfig(
    val minOffset: Int = 30,
    val scrollCallback: (ViewExposureParam) -> Boolean = { true },
) : ExposureConfig
