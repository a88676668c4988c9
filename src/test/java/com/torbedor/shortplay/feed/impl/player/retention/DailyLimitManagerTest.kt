/*
 * Checks DailyLimitManager's per-scene daily counting. A limit of 2 for the unlock scene runs out
 * after two recorded calls, while the charge scene keeps its full count. Writing an old date into
 * the DailyLimit preferences for the unlock scene makes its count start over, which is how a new
 * day is simulated.
 */
package com.torbedor.shortplay.feed.impl.player.retention

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DailyLimitManagerTest {
    @Test
    fun capsEachSceneAndResetsOnANewDay() {
        val ctx = RuntimeEnvironment.getApplication()
        val unlock = DailyLimitManager.SCENE_RETENTION_UNLOCK_IN_UNLOCK
        val charge = DailyLimitManager.SCENE_RETENTION_CHARGE_IN_UNLOCK
        val limit = DailyLimitManager(ctx, 2, unlock)
        assertTrue(limit.canCallMethod())
        limit.recordCall(unlock)
        limit.recordCall(unlock)
        // Two recorded calls against a limit of 2 leave 0 remaining.
        assertFalse(limit.canCallMethod())
        assertEquals(0, limit.getRemainingCount(unlock))
        // Counts are kept per scene, so the charge scene still has both of its 2 calls.
        assertTrue(limit.canCallMethod(charge))
        assertEquals(2, limit.getRemainingCount(charge))

        ctx.getSharedPreferences("DailyLimit", Context.MODE_PRIVATE).edit()
            .putString("last_date_$unlock", "2000-01-01").commit()
        assertTrue(limit.canCallMethod())
        assertEquals(0, limit.getCurrentCount(unlock))
    }
}
