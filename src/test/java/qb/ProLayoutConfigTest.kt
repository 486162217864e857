package qb

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The pro feature banner: only the alarm page is marked (currentPage 2) to open the feature
 * details from the banner, and subtitles follow showSubtitle.
 */
class ProLayoutConfigTest {

    @Test
    fun onlyTheAlarmFeatureOpensTheDetails() {
        val features = ProLayoutConfig.getFeatures(true)
        assertEquals(18, features.size)
        val detailPages = features.filter { it.currentPage == 2 }
        assertEquals(1, detailPages.size)
        assertEquals("alarm", detailPages[0].pageNames[0])
    }

    @Test
    fun featuresWithoutSubtitleHaveNoSubtitle() {
        assertEquals(0, ProLayoutConfig.getFeatures(false).count { it.padding != 0 })
        assertEquals(18, ProLayoutConfig.getFeatures(true).count { it.padding != 0 })
    }
}
