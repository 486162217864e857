package app.calendar.model

import net.time4j.Moment

/**
 * The eight phases a day's moon can show, in the order of a lunation. The four main phases are
 * instants that Time4J computes ([after]); the four between them name the days in between.
 */
enum class MoonPhase(private val astronomical: net.time4j.calendar.astro.MoonPhase?) {
    NEW_MOON(net.time4j.calendar.astro.MoonPhase.NEW_MOON),
    WAXING_CRESCENT(null),
    FIRST_QUARTER(net.time4j.calendar.astro.MoonPhase.FIRST_QUARTER),
    WAXING_GIBBOUS(null),
    FULL_MOON(net.time4j.calendar.astro.MoonPhase.FULL_MOON),
    WANING_GIBBOUS(null),
    LAST_QUARTER(net.time4j.calendar.astro.MoonPhase.LAST_QUARTER),
    WANING_CRESCENT(null);

    /** The first instant of this main phase after [moment]; only the four main phases have one. */
    fun after(moment: Moment): Moment =
        requireNotNull(astronomical) { "$name is not a main phase" }.after(moment)
}
