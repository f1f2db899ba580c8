/*
 * Checks the rules that the jobs in JobsTest depend on by calling the classes directly rather than
 * through taps. A separate CCards deck is set up with arrange or shuffle, and accepts asks whether
 * a position would take a card's chain. AdManager's private parsing and fetch are reached by
 * reflection, and the saved values show what it accepted. CStarReview is checked against the
 * stored start counts, and CTimer is stepped by setting CGlobal's frame time and pause flag by
 * hand. The app is started before each test, and the review and play tests also use the running
 * renderer's board.
 */
package com.allanix.SolitaireZero

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The rules and branches the jobs rest on: CCards, AdManager's config, CStarReview, CTimer. */
class RulesTest : AppTest() {
    /**
     * This deck is separate from the renderer's and is changed only by the tests here.
     */
    private val deck = CCards()

    @Before
    fun startApp() = start()

    /**
     * The snapshot also includes mDrawRank, on top of the four fields JobsTest compares.
     */
    private fun snapshot(c: CCards) = c.mCCard.map { listOf(it.mPosition, it.mSide, it.mFrontNo, it.mBackNo, it.mDrawRank) }

    /** Whether position takes the chain from card c, which is then put back. */
    private fun accepts(position: Int, c: Int): Boolean {
        // changePosition returns the card's old position. The chain is lifted to POSITION_MOVE as
        // a drag would, the check runs, and the chain goes back where it came from.
        val from = deck.changePosition(c, deck.POSITION_MOVE)
        return deck.isMoveCardToPosition(position).also { deck.changePosition(c, from) }
    }

    @Test
    fun deal_isSeededAndLinksEveryCardOnce() {
        // The same seed gives the same deal, and a different seed gives a different one.
        deck.shuffle(42)
        val first = snapshot(deck)
        deck.shuffle(42)
        assertEquals(first, snapshot(deck))
        deck.shuffle(43)
        assertNotEquals(first, snapshot(deck))
        var count = 0
        // Positions 0 to 11 together hold all 52 cards.
        for (position in 0..11) count += deck.getPositionCnt(position)
        assertEquals(52, count)
        assertEquals(24, deck.getPositionCnt(deck.POSITION_YAMA))
        // Straight after a deal, every card is either in the stock or in a column.
        assertTrue((0 until 52).all { deck.mCCard[it].mPosition == 0 || deck.mCCard[it].mPosition >= deck.POSITION_BA_S })
    }

    @Test
    fun foundation_takesAnAceThenTheSameTypeOneHigherOneCardAtATime() {
        arrange(deck, mapOf(5 to listOf(card(0, 1)), 6 to listOf(card(0, 2)), 7 to listOf(card(1, 2)),
            8 to listOf(card(0, 3)), 9 to listOf(card(1, 1), card(2, 13))))
        // An empty foundation refuses a 2 and takes an ace. With that ace in place, it refuses the
        // other type's 2 and the same type's 3, and takes the same type's 2.
        assertFalse(accepts(1, card(0, 2)))
        assertTrue(accepts(1, card(0, 1)))
        deck.changePosition(card(0, 1), 1)
        assertFalse(accepts(1, card(1, 2)))
        assertFalse(accepts(1, card(0, 3)))
        assertTrue(accepts(1, card(0, 2)))
        // card(1, 1) has the king behind it, so its chain is two cards long and the foundation
        // refuses it.
        assertFalse(accepts(2, card(1, 1)))
    }

    @Test
    fun column_takesAKingWhenEmptyElseTheOtherColourOneLowerOnAFaceUpCard() {
        arrange(deck, mapOf(6 to listOf(card(0, 13)), 7 to listOf(card(1, 12)), 8 to listOf(card(2, 12), card(3, 11)),
            9 to listOf(card(3, 12)), 10 to listOf(card(1, 11))))
        // The empty column 5 refuses a queen and takes the king. The king of type 0 takes queens
        // of types 1 and 2, refuses one of type 3, and refuses a jack, which is two lower.
        assertFalse(accepts(5, card(1, 12)))
        assertTrue(accepts(5, card(0, 13)))
        assertTrue(accepts(6, card(1, 12)))
        assertTrue(accepts(6, card(2, 12)))
        assertFalse(accepts(6, card(3, 12)))
        assertFalse(accepts(6, card(1, 11)))
        // Once the king is face down, it takes nothing.
        deck.mCCard[card(0, 13)].mSide = 0
        assertFalse(accepts(6, card(1, 12)))
    }

    @Test
    fun stock_turnsThreeOrWhatIsLeftThenTurnsBackInOrder() {
        deck.shuffle(7)
        // Walks the stock from its first card through mBackNo until it reaches -1.
        fun stock() = generateSequence(deck.getFirstCardNo(0)) { deck.mCCard[it].mBackNo.takeIf { b -> b >= 0 } }.toList()
        val order = stock()
        // 8 turns of 3 empty all 24 cards.
        repeat(8) { deck.changePositionYamaToOpen(3) }
        assertEquals(0, deck.getPositionCnt(0))
        assertEquals(24, deck.getPositionCnt(deck.POSITION_OPEN))
        // Moving the first open card takes its whole chain, which goes back to the stock in its
        // original order, face down.
        deck.changePosition(deck.getFirstCardNo(deck.POSITION_OPEN), 0)
        assertEquals(order, stock())
        assertTrue(order.all { deck.mCCard[it].mSide == 0 })
        // 11 turns of 2 take 22 cards, leaving 2. A turn of 3 then takes only those 2, returns the
        // first, and gives them draw ranks 0 and 1.
        repeat(11) { deck.changePositionYamaToOpen(2) }
        assertEquals(order[22], deck.changePositionYamaToOpen(3))
        assertEquals(listOf(0, 1), listOf(order[22], order[23]).map { deck.mCCard[it].mDrawRank })
        assertEquals(order[23], deck.getLastCardNo(deck.POSITION_OPEN))
        assertEquals(-1, deck.getFirstCardNo(0))
    }

    @Test
    fun saveString_readsBackTheSameBoardAndIgnoresAWrongLength() {
        deck.shuffle(5)
        deck.changePositionYamaToOpen(3)
        val saved = snapshot(deck)
        deck.writeCards()
        deck.shuffle(6)
        deck.readCards()
        assertEquals(saved, snapshot(deck))
        // A 3-character string is not the length of a saved board, so readCards leaves the board
        // unchanged.
        CUserAppData.writeString("sz_card_data", "abc")
        deck.shuffle(6)
        val other = snapshot(deck)
        deck.readCards()
        assertEquals(other, snapshot(deck))
    }

    @Test
    fun undoHistory_pushesPopsAndKeepsMinusOne() {
        // pop on an empty history leaves the count at 0.
        deck.undoDelete()
        deck.pop()
        assertEquals(0, deck.getUndoCnt())
        // push returns the new count. Each push adds one character to both saved strings and pop
        // removes the last, and the -1 card number is kept like any other.
        assertEquals(1, deck.push(51, 12))
        assertEquals(2, deck.push(-1, 0))
        assertEquals("YZ", CUserAppData.readString("sz_undo_no", ""))
        assertEquals("l0", CUserAppData.readString("sz_undo_position", ""))
        deck.pop()
        assertEquals("Y", CUserAppData.readString("sz_undo_no", ""))
        assertEquals(1, deck.getUndoCnt())
    }

    @Test
    fun play_anIllegalDropPutsTheCardBackAndAddsNothing() {
        // Dropping the 8 on the ace is not allowed, so the card returns to column 6, no score is
        // added and only saveBoard's history entry remains.
        saveBoard(mapOf(5 to listOf(card(0, 1)), 6 to listOf(card(1, 8)), 7 to listOf(card(0, 9))))
        restart()
        title(0)
        dragCard(card(1, 8), card(0, 1))
        assertEquals(6, cards.mCCard[card(1, 8)].mPosition)
        assertEquals(0, score)
        assertEquals(1, cards.getUndoCnt())
    }

    @Test
    fun hint_withNoLegalMoveShowsThePanel() {
        // 99 as the first x means no move was found; JobsTest counts moves as the entries below
        // 99.
        saveBoard(mapOf(5 to listOf(card(0, 5)), 6 to listOf(card(0, 9))))
        restart()
        title(0)
        button(2)
        assertEquals(99f, state<Array<FloatArray>>("mHintXY")[0][0])
    }

    private fun adManager(): AdManager {
        // The saved fetch time is set to now and the cache value to 30 before the manager is
        // built.
        CUserAppData.writeLong(AdManager.N225SAVE_HTTPDATE, System.currentTimeMillis())
        CUserAppData.writeInt(AdManager.N225SAVE_CACHE, 30)
        return AdManager()
    }

    /**
     * Takes the first declared method with that name, whatever its parameters.
     */
    private fun call(target: Any, method: String, vararg args: Any): Any? =
        target.javaClass.declaredMethods.first { it.name == method }.apply { isAccessible = true }.invoke(target, *args)

    private fun field(target: Any, name: String): Any? =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)

    @Test
    fun adConfig_savesOnlyWhatPassesEveryRange() {
        val ads = adManager()
        // body fills every key, with 0 for any key that is not given, over the accepted values.
        val good = mapOf("cache" to 30, "myad" to 4, "itad" to 6, "woad" to 9, "j0" to 5, "j9" to 5)
        fun body(values: Map<String, Int>) = (good + values).let { v ->
            (listOf("cache", "myad", "itad", "woad") + (0..9).map { "j$it" }).joinToString(",", "{", "}") { "\"$it\":${v[it] ?: 0}" }
        }
        // Each map changes one or two accepted values. For example, cache 31 is one more than the
        // accepted 30, and j1 1 makes the j values add up to 11. After any of these, the saved
        // myad stays 0, meaning nothing was saved.
        val bad = listOf(mapOf("cache" to 31), mapOf("cache" to -1), mapOf("myad" to -1), mapOf("itad" to -1),
            mapOf("myad" to 5), mapOf("woad" to 10), mapOf("woad" to -1), mapOf("j3" to -1), mapOf("j0" to 11, "j9" to 0),
            mapOf("j1" to 1))
        for (values in bad) {
            call(ads, "postExecutorRunner", body(values))
            assertEquals(values.toString(), 0, CUserAppData.readInt(AdManager.N225SAVE_MYAD, 0))
        }
        call(ads, "postExecutorRunner", "not json")
        val url = System.getProperty("adconfig.url")
        // Nothing listens on loopback port 1, so the fetch fails and readJsonFile returns an empty
        // string.
        System.setProperty("adconfig.url", "http://127.0.0.1:1/")
        assertEquals("", call(ads, "readJsonFile"))
        System.setProperty("adconfig.url", url)
        call(ads, "postExecutorRunner", body(emptyMap()))
        assertEquals(4, CUserAppData.readInt(AdManager.N225SAVE_MYAD, 0))
        assertEquals(9, CUserAppData.readInt(AdManager.N225SAVE_WOAD, 0))
        assertEquals(5, CUserAppData.readInt(AdManager.N225SAVE_J9, 0))
    }

    @Test
    fun adTables_bannerRouletteAndFullScreenTableFromTheSavedCounts() {
        // With myad 4 and itad 5, the table holds four 90s, then five 91s, then -1 at the end.
        CUserAppData.writeInt(AdManager.N225SAVE_MYAD, 4)
        CUserAppData.writeInt(AdManager.N225SAVE_ITAD, 5)
        CUserAppData.writeInt(AdManager.N225SAVE_J0, 0)
        CUserAppData.writeInt(AdManager.N225SAVE_J1, 10)
        CGlobal.languageJapan = true
        val japan = adManager().apply { startAdnet() }
        assertEquals(listOf(90, 90, 90, 90, 91, 91, 91, 91, 91, -1), (field(japan, "mFullAdRunTable") as IntArray).toList())
        // With languageJapan set, mRunAd is 1 and no admobBanner is made; without it, mRunAd is 0.
        assertEquals(1, field(japan, "mRunAd"))
        assertNull(field(japan, "admobBanner"))
        CGlobal.languageJapan = false
        val world = adManager().apply { startAdnet() }
        assertEquals(0, field(world, "mRunAd"))
        // The interstitial loads, shows, and loads again once it is closed
        shadowOf(Looper.getMainLooper()).idle()
        val first = field(world, "admobInterstitialAd")
        // Showing the ad and letting the main looper run its close replaces the stored ad with a
        // new one.
        world.drawInterstitial()
        shadowOf(Looper.getMainLooper()).idle()
        val next = field(world, "admobInterstitialAd")
        assertTrue(first != null && next != null && next !== first)
        // One that has expired fails to show, and a new one is loaded in its place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        world.drawInterstitial()
        shadowOf(Looper.getMainLooper()).idle()
        val fresh = field(world, "admobInterstitialAd")
        assertTrue(fresh != null && fresh !== next)
    }

    @Test
    fun reviewPrompt_asksOnTheSixteenthTwentySixthAndThirtySixthStartsOnly() {
        // Stored counts of 15, 25 and 35 make the 16th, 26th and 36th starts, which ask. The count
        // rises by one each start and stops at 36.
        for ((stored, asks) in listOf(15 to true, 25 to true, 35 to true, 16 to false, 36 to false)) {
            ShadowAlertDialog.reset()
            CUserAppData.writeInt("playcount", stored)
            // Building a CStarReview alone counts the start and shows the prompt when it is due.
            CStarReview(MainActivity.MARKET_URL)
            assertEquals("after $stored", asks, ShadowAlertDialog.getLatestAlertDialog() != null)
            assertEquals(minOf(stored + 1, 36), CUserAppData.readInt("playcount", 0))
        }
    }

    @Test
    fun timer_countsFrameTimeOnlyWhileNotPaused() {
        val timer = CTimer()
        // The timer starts from 500. While the app is paused, reading it adds nothing. Otherwise
        // each read of elapsedTime adds the 20 ms frame time: 500 becomes 520, then 540.
        timer.initTimer(500L)
        CGlobal.frameTime = 20L
        CGlobal.onPause = true
        assertEquals(500L, timer.elapsedTime)
        assertEquals(500L, timer.saveTime)
        CGlobal.onPause = false
        assertEquals(520L, timer.elapsedTime)
        assertEquals(540L, timer.elapsedTime)
    }
}
