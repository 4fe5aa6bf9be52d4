/*
 * Maps an int to a QualityLevel by comparing it with each level's value.
 */
package app.liveroom.engine

import app.liveroom.engine.StreamCallbacks.QualityLevel

/**
 * Gives the QualityLevel whose value is value; any other value gives Original.
 */
object QualityLevelFactory {

    /**
     * The values are checked in order, so if two levels shared a value the earlier one would win;
     * Original is reached only as the fallback.
     */
    fun fromValue(value: Int): QualityLevel = when (value) {
        QualityLevel.Off.value -> QualityLevel.Off
        QualityLevel.Low.value -> QualityLevel.Low
        QualityLevel.Medium.value -> QualityLevel.Medium
        QualityLevel.Standard.value -> QualityLevel.Standard
        QualityLevel.High.value -> QualityLevel.High
        QualityLevel.Ultra.value -> QualityLevel.Ultra
        else -> QualityLevel.Original
    }
}
