/*
 * Checks EpisodesRepository against a test backend that is started before each test and stopped
 * after it, so every test begins from the data file's state. episodes fetches episodes 1 to 30 of
 * a play. canPlay reads one episode's flag from a fresh fetch, so a purchase must show up in the
 * server's next answer.
 */
package com.torbedor.app.net

import com.torbedor.app.net.api.HttpException
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.stub.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryBackendTest {
    private lateinit var server: BackendServer
    private val repository = EpisodesRepository()

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = server.stop()

    private fun episodes(playId: String) = runBlocking {
        repository.getEpisodesVideoItems(hashMapOf("play_id" to playId, "start_id" to "1", "end_id" to "30"), null)!!
    }

    /**
     * Every video is cast to ExternalVideoModel, and single fails unless exactly one episode has
     * that order.
     */
    private fun canPlay(playId: String, order: Int) = episodes(playId).videos!!
        .map { it as ExternalVideoModel }.single { it.collectionInfo.order == order }.canPlay

    @Test
    fun episodeListComesFromTheServer() {
        val page = episodes("1001")
        assertEquals(12, page.current_count)
        assertEquals(12, page.videos!!.size)
        assertEquals(100, page.virtual_account!!.totalAmount)
        // These flags expect episodes 5 and 7 to be locked (2) and the rest to be playable (1).
        assertEquals(listOf(1, 1, 1, 1, 2, 1, 2), (1..7).map { canPlay("1001", it) })
    }

    @Test
    fun boughtEpisodeStaysUnlocked() = runBlocking {
        val bought = repository.buyEpisodes("/trade/serial/fee/pay/order/fee", "1001", 30, arrayListOf(1001005))!!
        // The 100 coins of the fresh data minus the 30 paid leave 70, and a later fetch must
        // report the same balance.
        assertEquals(70, bought.totalAmount)
        assertEquals(1, canPlay("1001", 5))
        assertNotNull((episodes("1001").videos!![4] as ExternalVideoModel).url)
        assertEquals(70, episodes("1001").virtual_account!!.totalAmount)
    }

    @Test
    fun tooFewCoinsReachesTheCaller() = runBlocking {
        try {
            repository.buyEpisodes("/trade/serial/fee/pay/order/fee", "1001", 120, arrayListOf(1001005, 1001007, 1001008, 1001009))
            fail("bought without coins")
        } catch (e: HttpException) {
            // The server's error code reaches the caller on HttpException, and the failed purchase
            // must leave episode 5 locked.
            assertEquals(1202021, e.code)
        }
        assertEquals(2, canPlay("1001", 5))
    }
}
