package com.allanix.SolitaireZero

import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Starts the app as the README's start does, and reads what the renderer holds. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var gl: GLThreadStandIn
    val activity get() = controller.get()
    val renderer get() = gl.renderer
    val cards get() = state<CCards>("mCCards")
    val status get() = state<Int>("mStatus")
    val score get() = state<Int>("mScore")

    /** Create, start and resume, the surface, and frames until the title screen is up. */
    fun start(width: Int = 480, height: Int = 800) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        gl = GLThreadStandIn(activity, width, height)
        gl.frames(2)
    }

    fun restart() {
        controller.pause().stop().destroy()
        start()
    }

    /** Title screen rows, portrait: continue, new game, options, stats, -, privacy policy. */
    fun title(row: Int) = gl.tap(0f, floatArrayOf(0.40625f, 0.09375f, -0.21875f, -0.53125f, -0.84375f, -1.375f)[row])

    /** Game buttons, portrait: try again, give up, hint, undo. */
    fun button(index: Int) = gl.tap(-0.75f + 0.5f * index, -1.40625f)
    fun yes() = gl.tap(-0.25f, -0.0625f)
    fun no() = gl.tap(0.25f, -0.0625f)

    @Suppress("UNCHECKED_CAST")
    fun <T> state(name: String): T =
        MyGLRenderer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(renderer) as T

    /** Card index as CCards.initCard numbers them: type * 13 + number - 1. */
    fun card(type: Int, no: Int) = type * 13 + no - 1

    /**
     * Saves a board the way CCards.writeCards does, with one history entry so that the title
     * offers Continue: each list is one position's chain, front first, face up unless listed in
     * faceDown; every other card goes to the stock, face down.
     */
    fun saveBoard(positions: Map<Int, List<Int>>, faceDown: Set<Int> = emptySet()) {
        val board = arrange(CCards(), positions, faceDown)
        board.writeCards()
        board.undoDelete()
        board.push(-1, board.POSITION_YAMA)
    }

    fun arrange(board: CCards, positions: Map<Int, List<Int>>, faceDown: Set<Int> = emptySet()): CCards {
        val stock = (0 until 52).filter { c -> positions.values.none { c in it } }
        for ((position, chain) in positions + (0 to stock)) {
            chain.forEachIndexed { i, c ->
                board.mCCard[c].mPosition = position
                board.mCCard[c].mSide = if (position == 0 || c in faceDown) 0 else 1
                board.mCCard[c].mFrontNo = if (i == 0) -1 else chain[i - 1]
                board.mCCard[c].mBackNo = if (i == chain.lastIndex) -1 else chain[i + 1]
            }
        }
        return board
    }

    fun centre(c: CCard) = floatArrayOf((c.left + c.right) / 2, (c.top + c.bottom) / 2)
    fun tapCard(index: Int) = centre(cards.mCCard[index]).let { gl.tap(it[0], it[1]) }
    fun dragCard(from: Int, to: Int) {
        val a = centre(cards.mCCard[from])
        val b = centre(cards.mCCard[to])
        gl.drag(a[0], a[1], b[0], b[1])
    }
}
