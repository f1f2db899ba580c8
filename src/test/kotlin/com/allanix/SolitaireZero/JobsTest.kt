/*
 * Runs each user-visible job of the game end to end: the app is started through AppTest and driven
 * by taps and frames from GLThreadStandIn. Most tests use playBoard, which saves a small board and
 * one history entry, restarts, and presses Continue so that the renderer loads that board. The
 * tests read results from the renderer's private fields through reflection, from the saved values
 * in CUserAppData, and from views and started intents seen through Robolectric's shadows. Some
 * tests sleep for real time because the play timer reads the wall clock between frames.
 */
package com.allanix.SolitaireZero

import android.app.AlertDialog
import android.media.SoundPool
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.LinearLayout
import com.google.android.gms.ads.AdView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** One test a job of the game, run from the start through the GL-thread stand-in. */
class JobsTest : AppTest() {
    /**
     * card() counts type * 13 + number - 1, so the ace is 0, the eight is 13 + 7 = 20 and the nine
     * is 8.
     */
    private val ace = card(0, 1)
    private val eight = card(1, 8)
    private val nine = card(0, 9)

    /** Column 5: K(2) down, A(0) up; column 6: Q(2) down, 8(1) up; column 7: 9(0); the rest in the stock. */
    private fun playBoard(prefs: () -> Unit = {}) {
        // The first start brings the app up so the board can be saved. The restart then makes a
        // new run read that board, and title(0) is Continue, which only works because saveBoard
        // pushed a history entry.
        start()
        saveBoard(mapOf(5 to listOf(card(2, 13), ace), 6 to listOf(card(2, 12), eight), 7 to listOf(nine)),
            setOf(card(2, 13), card(2, 12)))
        // prefs runs after the save and before the restart, so any values it writes are read by
        // the new run.
        prefs()
        restart()
        title(0)
    }

    /**
     * Reads the CSound pool by reflection; the Robolectric shadow records each resource that was
     * played.
     */
    private fun soundPlayed(): Boolean {
        val pool = CSound::class.java.getDeclaredField("mSoundPool").apply { isAccessible = true }
            .get(state("mCSound")) as SoundPool
        return shadowOf(pool).wasResourcePlayed(R.raw.sz_card)
    }

    /**
     * The stock's rectangle is read with y bounds at indices 0 and 1 and x bounds at 2 and 3, and
     * its middle is tapped.
     */
    private fun tapStock() = state<Array<FloatArray>>("mPositionRect")[0].let { gl.tap((it[2] + it[3]) / 2, (it[0] + it[1]) / 2) }
    /**
     * Each card's position, side and links let two whole boards be compared for equality.
     */
    private fun board() = cards.mCCard.map { listOf(it.mPosition, it.mSide, it.mFrontNo, it.mBackNo) }
    /**
     * These are getters because restart builds a new activity, so views found earlier would belong
     * to the old one.
     */
    private val banner get() = activity.findViewById<LinearLayout>(R.id.admanager_parent)
    private val overlay get() = activity.findViewById<View>(R.id.webview_all)

    @Test
    fun start_opensTheGameViewBannerAndHiddenOverlayAndCountsThePlay() {
        start()
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
        assertTrue(activity.findViewById<View>(R.id.MyGLSurfaceViewMain) is MyGLSurfaceView)
        assertTrue(banner.getChildAt(0) is AdView)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(1, CUserAppData.readInt("playcount", 0))
        // Later tests compare against this status to check for a return to the title.
        assertEquals(201, status)
    }

    @Test
    fun titleScreen_continueOnlyWithHistoryOptionsStatsAndPolicyLink() {
        start()
        // With no saved history, Continue leaves the status unchanged.
        title(0)
        assertEquals(201, status)
        title(2)
        assertEquals(203, status)
        // This tap leaves options, and the tap at (0, 0) below leaves stats.
        gl.tap(0f, -1.25f)
        title(3)
        assertEquals(205, status)
        gl.tap(0f, 0f)
        title(5)
        // The policy link is only started after further frames.
        gl.frames(2)
        assertEquals(201, status)
        assertEquals(Uri.parse("https://policy.example/android/policy.html"), shadowOf(activity).nextStartedActivity.data)
        title(1)
        assertEquals(303, status)
    }

    @Test
    fun newGame_dealsSavesAndResets() {
        start()
        title(1)
        // 24 cards in the stock plus 1 to 7 cards in the columns make 52. Each column's last card
        // is face up, and for columns 1 to 6 the first card is face down.
        assertEquals(24, cards.getPositionCnt(cards.POSITION_YAMA))
        for (column in 0..6) {
            val position = cards.POSITION_BA_S + column
            assertEquals(column + 1, cards.getPositionCnt(position))
            assertEquals(1, cards.mCCard[cards.getLastCardNo(position)].mSide)
            if (column > 0) assertEquals(0, cards.mCCard[cards.getFirstCardNo(position)].mSide)
        }
        // 52 cards at 5 characters each make 260.
        assertEquals(260, CUserAppData.readString("sz_card_data", "").length)
        assertEquals(0, cards.getUndoCnt())
        assertEquals(0, score)
    }

    @Test
    fun play_movesByTheRulesScoresSoundsAndSavesEachMove() {
        playBoard()
        tapCard(ace)
        assertEquals(cards.POSITION_KUMI_S, cards.mCCard[ace].mPosition)
        assertEquals(1, cards.mCCard[card(2, 13)].mSide)
        // The move to a foundation, which also turns over the king under the ace, scores 15. The 8
        // onto the 9 below adds 5, for 20.
        assertEquals(15, score)
        assertTrue(soundPlayed())
        dragCard(eight, nine)
        assertEquals(7, cards.mCCard[eight].mPosition)
        assertEquals(20, score)
        tapStock()
        // The stock holds 52 - 5 = 47 cards, and one tap turns 3, leaving 44. The undo count of 4
        // is saveBoard's entry plus the three moves.
        assertEquals(44, cards.getPositionCnt(cards.POSITION_YAMA))
        assertEquals(3, cards.getPositionCnt(cards.POSITION_OPEN))
        assertEquals(4, cards.getUndoCnt())
        // Once the stock is empty, one more tap returns all 47 cards from open to the stock.
        while (cards.getPositionCnt(cards.POSITION_YAMA) > 0) tapStock()
        tapStock()
        assertEquals(47, cards.getPositionCnt(cards.POSITION_YAMA))
        assertEquals(0, cards.getPositionCnt(cards.POSITION_OPEN))
    }

    @Test
    fun undo_replaysTheHistoryWithoutTheLastMove() {
        playBoard()
        tapCard(ace)
        val before = board()
        dragCard(eight, nine)
        // Button 3 is undo. This leaves 2 history entries: the saved one and the ace move.
        button(3)
        assertEquals(before, board())
        assertEquals(15, score)
        assertEquals(2, cards.getUndoCnt())
    }

    @Test
    fun hint_showsTheLegalMovesThenATapGoesBack() {
        playBoard()
        button(2)
        assertEquals(325, status)
        // The ace to each of the four foundations, the 8 onto the 9
        assertEquals(5, state<Array<FloatArray>>("mHintXY").count { it[0] < 99f })
        // A tap anywhere leaves the hint screen and goes back to play.
        gl.tap(0f, 0f)
        assertEquals(303, status)
    }

    @Test
    fun giveUp_noResumesYesClearsTheHistoryAndShowsTheFullScreenStep() {
        playBoard {
            // These ad counts are written before the restart so the full-screen step after giving
            // up chooses the overlay page.
            CUserAppData.writeInt(AdManager.N225SAVE_MYAD, 10)
            CUserAppData.writeInt(AdManager.N225SAVE_ITAD, 0)
        }
        button(1)
        no()
        assertEquals(303, status)
        button(1)
        yes()
        // The title status and the overlay only appear after two more frames.
        gl.frames(2)
        assertEquals(201, status)
        assertEquals(0, cards.getUndoCnt())
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(MainActivity.MYAD_E_URL, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun tryAgain_dealsTheSavedDealAgainWithEverythingReset() {
        playBoard()
        val deal = board()
        tapCard(ace)
        button(0)
        // Answering no keeps the game, so the ace move's 15 points stay.
        no()
        assertEquals(15, score)
        // The sleep lets the play timer build up more than a second, so the check below that it
        // was reset to under 1000 means something.
        Thread.sleep(1100)
        button(0)
        yes()
        assertEquals(303, status)
        assertEquals(deal, board())
        assertEquals(0, score)
        assertEquals(0, cards.getUndoCnt())
        assertTrue(state<CTimer>("mPlayTime").saveTime < 1000)
    }

    @Test
    fun autoFinish_winsAndSavesTheResult() {
        start()
        // Each type gets a column from 5 to 8, with its king at the front and its ace at the back,
        // all face up. No card is left for the stock, so the board can finish by itself.
        saveBoard((0..3).associate { type -> 5 + type to (13 downTo 1).map { card(type, it) } })
        restart()
        title(0)
        Thread.sleep(1000)
        var frames = 0
        // The loop is capped at 3000 frames so that a finish that never ends fails the assertions
        // instead of hanging the test.
        while (status != 331 && frames++ < 3000) gl.frames()
        assertTrue(cards.isKumiComplete())
        val won = score
        assertTrue(won > 0)
        assertEquals(won, CUserAppData.readInt("sz_bestscore", 0))
        assertEquals(state<Int>("mWinTime"), CUserAppData.readInt("sz_bestwintime", 0))
        assertEquals(1, CUserAppData.readInt("soz_wincnt", 0))
        assertEquals(won.toLong(), CUserAppData.readLong("sz_savestats_score0", 0))
        // Two taps step through the win screens, and two frames later the title status is back.
        gl.tap(0f, 0f)
        assertEquals(333, status)
        gl.tap(0f, 0f)
        gl.frames(2)
        assertEquals(201, status)
    }

    @Test
    fun stats_showsBestsWinsAndDatedHistoryThenReturns() {
        start()
        // The saved time comes back as year, month counted from 1, day, hour, minute and second.
        val time = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 6, 7, 8) }.timeInMillis
        CUserAppData.writeInt("sz_bestscore", 1234)
        CUserAppData.writeInt("soz_wincnt", 3)
        CUserAppData.writeLong("sz_savestats_ymd0", time)
        restart()
        title(3)
        assertEquals(205, status)
        assertEquals(1234, state<Int>("mBestScore"))
        assertEquals(3, state<Int>("mWinCnt"))
        assertArrayEquals(intArrayOf(2024, 3, 5, 6, 7, 8), state<Array<IntArray>>("mSaveYMD")[0])
        gl.tap(0f, 0f)
        assertEquals(201, status)
    }

    @Test
    fun options_changeAndPersistAcrossStarts() {
        start()
        title(2)
        // The first options tap plays the card sound. After the taps, the restart reads volume
        // 0.8, face 1, back 2, background 3 and open count 1.
        gl.tap(0.0625f, 1.25f)
        assertTrue(soundPlayed())
        gl.tap(0.3125f, 0.75f)
        gl.tap(0.5625f, 0.25f)
        gl.tap(0.8125f, -0.25f)
        gl.tap(0.0625f, -0.75f)
        // This tap leaves options, and the frame after it brings the title back.
        gl.tap(0f, -1.25f)
        gl.frames()
        assertEquals(201, status)
        restart()
        assertEquals(0.8f, state<Float>("mVolumeFloat"), 0.001f)
        assertEquals(1, state<Int>("mCardFace"))
        assertEquals(2, state<Int>("mCardBack"))
        assertEquals(3, state<Int>("mBackTextureNo"))
        assertEquals(1, state<Int>("mOpenCardCnt"))
    }

    @Test
    fun continue_rebuildsTheBoardScoreAndPlayTimeAfterARestart() {
        playBoard()
        tapCard(ace)
        dragCard(eight, nine)
        // The sleep and the frame that follows carry play time past 1000 ms, and the pause inside
        // restart saves it.
        Thread.sleep(1100)
        gl.frames()
        val before = board()
        restart()
        val playTime = CUserAppData.readLong("sz_playtime", 0)
        assertTrue(playTime >= 1000)
        title(0)
        assertEquals(before, board())
        assertEquals(20, score)
        // The restored timer starts from the saved time, not from 0.
        assertTrue(state<CTimer>("mPlayTime").saveTime >= playTime)
    }

    @Test
    fun pauseResumeAndSurfaceChanges() {
        start()
        title(1)
        controller.pause()
        assertTrue(CGlobal.onPause)
        // Pausing saves the play time.
        assertTrue(CUserAppData.readLong("sz_playtime", -1) >= 0)
        // The volume is written while the app is paused, so reading 0.4 shows that resume loads
        // the settings again.
        CUserAppData.writeFloat("sz_volumefloat", 0.4f)
        controller.resume()
        assertEquals(false, CGlobal.onPause)
        assertEquals(0.4f, state<Float>("mVolumeFloat"), 0.001f)
        // A landscape size clears the portrait flag and hides the banner. The hint button then
        // sits at landscape coordinates and gives the same status as in the hint test.
        gl.resize(800, 480)
        assertEquals(false, CGlobal.screenOrientationPortrait)
        assertEquals(View.INVISIBLE, banner.visibility)
        gl.tap(2.375f, -0.9375f)
        assertEquals(325, status)
        gl.resize(480, 800)
        assertEquals(View.VISIBLE, banner.visibility)
        // The banner is 320 scaled pixels plus 1 wide and is centred, so its left margin is half
        // of what remains of 480.
        val bannerWidth = (activity.resources.displayMetrics.scaledDensity * 320).toInt() + 1
        assertEquals((480 - bannerWidth) / 2, (banner.getChildAt(0).layoutParams as LinearLayout.LayoutParams).leftMargin)
    }

    @Test
    fun reviewPrompt_onTheSixteenthStartOkOpensTheStoreAndEndsPrompts() {
        start()
        // A stored count of 15 makes this restart the 16th start, which shows the prompt. Pressing
        // OK sets the count to 40, past the cap of 36 that RulesTest sees when no one answers.
        CUserAppData.writeInt("playcount", 15)
        restart()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse(MainActivity.MARKET_URL), shadowOf(activity).nextStartedActivity.data)
        assertEquals(40, CUserAppData.readInt("playcount", 0))
    }

    @Test
    fun ads_configFetchedAndSavedThenUsedByTheFullScreenStepAndOverlay() {
        // The j0 to j9 values add up to 10, as in the body RulesTest accepts; myad 10 sends every
        // full-screen step to the overlay.
        val body = """{"cache":3,"myad":10,"itad":0,"woad":0,"j0":10,"j1":0,"j2":0,"j3":0,"j4":0,"j5":0,"j6":0,"j7":0,"j8":0,"j9":0}"""
        // Port 0 lets the system pick a free loopback port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, body.length.toLong()); it.responseBody.use { out -> out.write(body.toByteArray()) } }
        server.start()
        val url = System.getProperty("adconfig.url")
        // The system property points the config fetch at the local server. It is restored in
        // finally so other tests do not see the change.
        System.setProperty("adconfig.url", "http://127.0.0.1:${server.address.port}/")
        try {
            start()
            var waited = 0
            // The fetch runs off the test thread, so the test polls every 50 ms, up to 100 times,
            // for the saved fetch date.
            while (CUserAppData.readLong(AdManager.N225SAVE_HTTPDATE, 0) == 0L && waited++ < 100) Thread.sleep(50)
        } finally {
            System.setProperty("adconfig.url", url)
            server.stop(0)
        }
        assertEquals(10, CUserAppData.readInt(AdManager.N225SAVE_MYAD, 0))
        assertEquals(3, CUserAppData.readInt(AdManager.N225SAVE_CACHE, 0))
        // The restart makes a new run read the saved config.
        restart()
        assertTrue(banner.getChildAt(0) is AdView)
        title(1)
        button(1)
        yes()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.INVISIBLE, banner.visibility)
        // Closing the overlay hides it and brings the banner back.
        activity.findViewById<View>(R.id.closebutton).performClick()
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(View.VISIBLE, banner.visibility)
    }
}
