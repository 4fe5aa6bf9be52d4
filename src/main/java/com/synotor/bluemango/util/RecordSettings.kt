/*
 * Process-wide singleton holding a mutable enabled flag and display name, four kind constants, and
 * fixed tables of instrument names and scale factors.
 */
package com.synotor.bluemango.util

object RecordSettings {
    var enabled = false

    private val uuids = arrayOf(
        "6c12bec6-c84d-4ee5-be27-09272fb18942",
        "d5377d4c-a18a-4406-b8fa-1c6d087e7dd9",
        "cddce539-a2f2-464b-bcb0-1e066a96f423",
        "636db495-1c1e-4daa-85e7-20ffaf628c69",
        "7286c782-10de-4553-ba9c-26adc587392b"
    )

    const val kindOne = 1
    const val kindTwo = 2
    const val kindEleven = 11
    const val kindTwelve = 12

    @JvmField
    val instrumentNames = arrayOf(
        "violin", "viola", "cello", "piano", "electric_piano",
        "vocal", "saxophone", "clarinet", "flute", "trumpet", "horn", "guzheng"
    )

    @JvmField
    val scaleFactors = doubleArrayOf(1.2, 1.0, 0.8, 0.5)
    @JvmField
    val scaleFactorsAlt = doubleArrayOf(1.6, 1.2, 0.8, 0.5)

    private val ratioTableOne = doubleArrayOf(1.25, 1.0, 0.8, 0.7, 0.6, 0.5)
    private val ratioTableTwo = doubleArrayOf(1.25, 1.0, 0.8, 0.7, 0.6, 0.5)

    var displayName = ""
}
