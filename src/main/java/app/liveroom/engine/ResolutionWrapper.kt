/*
 * Mutable pair of a resolution level name and a lower-resolution flag, compared by value.
 */
package app.liveroom.engine

// 分辨率 包装类
class ResolutionWrapper(level: String = "medium", lowerResolution: Boolean = false) {
	var level: String = level

	var lowerResolution: Boolean = lowerResolution

	/**
	 * Both compared properties are var, so changing one after the instance is used as a hash key
	 * breaks lookup.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ResolutionWrapper) return false

		if (level != other.level) return false
		if (lowerResolution != other.lowerResolution) return false

		return true
	}

	override fun hashCode(): Int {
		var result = level.hashCode()
		result = 31 * result + lowerResolution.hashCode()
		return result
	}

	override fun toString(): String {
		return "ResolutionWrapper(level=$level, lowerResolution=$lowerResolution)"
	}

}
