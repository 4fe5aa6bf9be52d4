package engine

/**
 * A stream direction's quality history, kept per stream by NetworkQualityReporter and replaced
 * when the stream's statistics reset.
 */
class QualityHistory
