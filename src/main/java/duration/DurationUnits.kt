/*
 * Converts ISO-8601 duration unit letters and short unit suffixes into DurationUnit values, and
 * throws IllegalArgumentException for anything it does not recognise.
 */
package duration

import kotlin.time.DurationUnit

/**
 * isTime tells whether the char came from the time part (after 'T'), where only H, M and S are
 * valid; otherwise only 'D' is accepted, so 'M' means minutes only when isTime is true.
 */
fun fromIsoUnit(char: Char, isTime: Boolean): DurationUnit =
    if (isTime)
        when (char) {
            'H' -> DurationUnit.HOURS
            'M' -> DurationUnit.MINUTES
            'S' -> DurationUnit.SECONDS
            else -> throw IllegalArgumentException("Invalid duration ISO time unit: $char")
        }
    else if (char == 'D')
        DurationUnit.DAYS
    else
        throw IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: $char")

// Maps a short unit name such as "ms" to its DurationUnit
fun fromShortName(shortName: String): DurationUnit =
    when (shortName) {
        "ns" -> DurationUnit.NANOSECONDS
        "us" -> DurationUnit.MICROSECONDS
        "ms" -> DurationUnit.MILLISECONDS
        "s" -> DurationUnit.SECONDS
        "m" -> DurationUnit.MINUTES
        "h" -> DurationUnit.HOURS
        "d" -> DurationUnit.DAYS
        else -> throw IllegalArgumentException("Unknown duration unit short name: $shortName")
    }
