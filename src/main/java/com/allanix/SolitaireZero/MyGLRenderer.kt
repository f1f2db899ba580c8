/*
 * Runs a card solitaire game as a GLSurfaceView renderer. It maps a fixed design coordinate space
 * onto the safe part of the screen, converts screen touches into that space, and drives the menus,
 * play, hints, win effect and stats through one status value. touched() stores input under the
 * object's lock, and onDrawFrame consumes it once per frame through appDrawMain. appDrawMain
 * applies the touch with touchMain, runs the one-frame setup of any *_INIT status, then draws the
 * current *_MAIN status. Card state lives in CCards; setCardRect and changeScreenLayout derive
 * every hit rectangle from it, so they must run again after any change of card position or layout.
 * Settings, the undo log and win history persist through CUserAppData.
 */
package com.allanix.SolitaireZero

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import java.util.Calendar
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The three Renderer callbacks run on the GL thread; touched() hands input to them under this
 * object's lock, and onResume/onPause adjust timing and sound state.
 */
class MyGLRenderer : GLSurfaceView.Renderer {

    /**
     * Surface size in pixels from onSurfaceChanged; touched() divides by these to convert touch
     * coordinates, so they must be set before any touch is converted.
     */
    private var mAllDispWidth : Int = 0
    private var mAllDispHeight : Int = 0

    /**
     * Position and UV crop of the full-screen background, recomputed by setBackgroundTextureRatio
     * whenever the surface size changes.
     */
    private var mBackgroundTextureX = 0F
    private var mBackgroundTextureY = 0F
    private var mBackgroundTextureU = 0F
    private var mBackgroundTextureV = 0F
    private var mBackgroundTextureUW = 0F
    private var mBackgroundTextureVH = 0F
    /**
     * Persisted choices: mBackTextureNo (0..3) picks a loadBackTexture image, mCardFace (0..1)
     * picks a loadCardTexture style, and mCardBack (0..2) indexes getCardBackIndex.
     */
    private var mBackTextureNo = 0
    private var mCardFace = 0
    private var mCardBack = 0
    private var mBestScore = 0
    /**
     * Best win time in seconds; loadTextures sets it to 999999999 when nothing is stored, and
     * statusGameResultMain hides any value at or above 900000000.
     */
    private var mBestWinTime = 0
    private var mWinCnt = 0

    /**
     * Touch hand-off written by touched() and read by onDrawFrame under the same lock; a second
     * touch arriving before the next frame overwrites the first, so at most one touch is processed
     * per frame.
     */
    private var mTouched = false
    private var mTouchAction = 0
    private var mTouchCount = 0
    private var mTouchPointX0 = 0F
    private var mTouchPointY0 = 0F
    private var mTouchPointX1 = 0F
    private var mTouchPointY1 = 0F

    /**
     * Frame counter state for fpsDraw: mFpsNowCount counts frames in the current second, and
     * mFpsOldCount holds the last full second's count, which is what gets drawn.
     */
    private var mFpsDrawFlg = false
    private val mFpsCTimer = CTimer()
    private var mFpsNowCount = 0L
    private var mFpsOldCount = 0L
    private var mFontTexture = CSprite()

    /**
     * Each *_INIT status is a one-frame setup step in appDrawMain that moves on to its *_MAIN
     * status; only *_MAIN statuses are drawn and receive touch handling.
     */
    private var mStatus = STATUS_TOP_INIT

    /**
     * Rows are [top, bottom, left, right] in design units with y pointing up; the row index is the
     * choice touchMain acts on: 0 continue, 1 new game, 2 options, 3 stats, 4 no action, 5 open a
     * web page.
     */
    private val mTitleTouchRectPort = arrayOf (
            floatArrayOf (0.5625F, 0.25F, -0.625F, 0.625F),
            floatArrayOf (0.25F, -0.0625F, -0.625F, 0.625F),
            floatArrayOf (-0.0625F, -0.375F, -0.625F, 0.625F),
            floatArrayOf (-0.375F, -0.6875F, -0.625F, 0.625F),
            floatArrayOf (-0.6875F, -1.0F, -0.625F, 0.625F),
            floatArrayOf (-1.25F, -1.5F, -1.0F, 1.0F)
    )
    /**
     * Landscape layout of the same six title targets, in the same order, so touchMain can use one
     * index chain for both orientations.
     */
    private val mTitleTouchRectLand = arrayOf (
            floatArrayOf (0.875F, 0.5F, -0.625F, 0.625F),
            floatArrayOf (0.5F, 0.125F, -0.625F, 0.625F),
            floatArrayOf (0.125F, -0.25F, -0.625F, 0.625F),
            floatArrayOf (-0.25F, -0.625F, -0.625F, 0.625F),
            floatArrayOf (-0.625F, -1.0F, -0.625F, 0.625F),
            floatArrayOf (-1.125F, -1.5F, -1.5F, 1.5F)
    )
    /**
     * Filled by changeScreenLayout for the current orientation; index 0 try again, 1 give up, 2
     * hint, 3 undo.
     */
    private val mGameTouchRect = Array(4) { FloatArray(4) }
    /**
     * Index 0 confirms and index 1 cancels; these are the left and right halves of one strip from
     * y -0.25 to 0.125, shared by the give-up and try-again dialogs.
     */
    private val mYesNoTouchRect = arrayOf (
            floatArrayOf (0.125F, -0.25F, -0.5F, 0.0F),
            floatArrayOf (0.125F, -0.25F, 0.0F, 0.5F)
    )
    /**
     * touchMain's if-chain depends on this order: 0..1 volume down/up, 2..3 card face, 4..6 card
     * back, 7..10 background, 11 open-count toggle, 12 return to title. Each choice column is 0.25
     * wide, starting at x -0.0625.
     */
    private val mOptionsTouchRect = arrayOf (
            floatArrayOf (1.375F, 1.125F, -0.0625F, 0.1875F),
            floatArrayOf (1.375F, 1.125F, 0.4375F, 0.6875F),
            floatArrayOf (0.875F, 0.625F, -0.0625F, 0.1875F),
            floatArrayOf (0.875F, 0.625F, 0.1875F, 0.4375F),
            floatArrayOf (0.375F, 0.125F, -0.0625F, 0.1875F),
            floatArrayOf (0.375F, 0.125F, 0.1875F, 0.4375F),
            floatArrayOf (0.375F, 0.125F, 0.4375F, 0.6875F),
            floatArrayOf (-0.125F, -0.375F, -0.0625F, 0.1875F),
            floatArrayOf (-0.125F, -0.375F, 0.1875F, 0.4375F),
            floatArrayOf (-0.125F, -0.375F, 0.4375F, 0.6875F),
            floatArrayOf (-0.125F, -0.375F, 0.6875F, 0.9375F),
            floatArrayOf (-0.625F, -0.875F, -0.0625F, 0.1875F),
            floatArrayOf (-1.0F, -1.5F, -1.0F, 1.0F),
    )

    /**
     * Per face style, mCard0Texture and mCard1Texture hold the two halves of the card atlas;
     * mCom0Texture is the UI atlas, and mLinePointTexture draws hint lines and dots.
     */
    private val mCard0Texture = CSprite()
    private val mCard1Texture = CSprite()
    private val mBackTexture = CSprite()
    private val mCom0Texture = CSprite()
    private val mLinePointTexture = CSprite()
    /**
     * Play clock: it restarts on a new game or try again, resumes from the saved milliseconds on
     * continue, and its elapsed time yields the win time in seconds.
     */
    private val mPlayTime = CTimer()

    private val mCCards = CCards()
    /**
     * Number of cards moved from yama to open per tap, either 1 or 3. It is also passed to
     * cardsRestart so that replayed draws match the recorded ones.
     */
    private var mOpenCardCnt = 3
    /**
     * Title colour cycle: the hue advances each frame and changeHSVToRGB turns it into
     * mTitleColorR/G/B; mContinueAlpha pulses the continue label.
     */
    private var mTitleColorHue = 0F
    private var mTitleColorR = 0F
    private var mTitleColorG = 0F
    private var mTitleColorB = 0F
    private var mContinueAlpha = 0F

    /**
     * Card size and the anchor points of each position in design units, set by changeScreenLayout
     * per orientation and read by setCardRect and the draw code.
     */
    private var mCardWidth = 0F
    private var mCardHeight = 0F
    private var mCardWidthHalf = 0F
    private var mCardHeightHalf = 0F
    private var mCardSpace = 0F
    private var mKumiStartX = 0F
    private var mKumiStartY = 0F
    private var mBaStartX = 0F
    private var mBaStartY = 0F
    private var mOpenStartX = 0F
    private var mOpenStartY = 0F
    private var mYamaStartX = 0F
    private var mYamaStartY = 0F
    /**
     * Vertical offset between fanned cards, a quarter of the card height; mHintLineSize scales the
     * hint arrows from the card width.
     */
    private var mCardHeightAddOpen = 0F
    private var mHintLineSize = 0F

    /**
     * Drag state: mCardMoveX/Y is the touch point where the lifted stack is drawn,
     * mCardMoveOldCardNo is the lifted card, and mCardMoveOldPosition is where it came from. The
     * auto-finish move reuses the last two to know which card lands where.
     */
    private var mCardMoveX = 0F
    private var mCardMoveY = 0F
    private var mCardMove = false
    private var mCardMoveOldCardNo = 0
    private var mCardMoveOldPosition = 0

    /**
     * mWinTime is the last win in whole seconds. mUndoCnt mirrors CCards' undo log length, and a
     * nonzero value is what enables Continue on the title. mVolumeFloat runs from 0 to 1 in steps
     * of 0.2.
     */
    private var mWinTime = 0
    private var mScore = 0
    private var mUndoCnt = 0
    private var mVolumeFloat = 0F
    /**
     * Win effect: each of the EFFECT_MAX falling cards has a position, a card number and a width
     * (its height is width × 1.5).
     */
    private val mWinXY = Array(EFFECT_MAX) { FloatArray(2) }
    private val mWinCardNo = IntArray(EFFECT_MAX)
    private val mWinWidth = FloatArray(EFFECT_MAX)
    /**
     * Hint arrows as [x0, y0, x1, y1] from card to target; x0 of 99 marks an empty slot, which
     * drawHint skips.
     */
    private var mHintXY = Array(HINT_MAX) { FloatArray(4) }
    /**
     * Kumi position that the auto-moving card is placed into when updateAutoMoveKumiXY reports
     * arrival.
     */
    private var mAutoMovePositionNo = 0

    /**
     * Last ten wins, newest first, as [timestamp ms, score, seconds]; mSaveYMD holds the same
     * timestamps split into year, month, day, hour, minute and second for drawYMD.
     */
    private val mSaveStats = Array(10) { LongArray(3) }
    private val mSaveYMD = Array(10) { IntArray(6) }

    private val mCSound = CSound()
    /**
     * Sound id used for every card sound; onResume loads the clip under it.
     */
    private val mSoundCard = 0
    /**
     * Chooses, in GAME_PLAY_INIT, between dealing a new shuffle (true) and rebuilding the saved
     * game from its undo log (false).
     */
    private var mNewGame = true

    /**
     * Hit rectangle per CCards position number below POSITION_MOVE, as [top, bottom, left, right];
     * getCollisionPositionNo and the hint and auto-move code read it.
     */
    private val mPositionRect = Array(mCCards.POSITION_MOVE) { FloatArray(4) }
    /**
     * Auto-finish animation: [0] and [1] are the moving card's current centre, [2] and [3] its
     * target; [0] == 999.0 means no move is in flight, and both touch handling and auto-finish
     * wait on that.
     */
    private val mAutoMoveKumiXY = DoubleArray(4)

    /**
     * Textures are GL objects, so they are loaded here after the context exists. Blending is the
     * usual source-alpha mix, so sprite alpha controls transparency.
     */
    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        CGraphic.initGlTexture2D()
        CGraphic.shaderEnableTexture2D()
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        loadTextures()
        appInit()
    }

    /**
     * frameTime is the number of milliseconds since the previous frame; a clock that steps
     * backwards yields 0, and so does any frame while paused.
     */
    override fun onDrawFrame(unused: GL10) {
        if (CGlobal.onPause == false) {
            var curTime = System.currentTimeMillis()
            if (curTime < CGlobal.baseTime) curTime = CGlobal.baseTime
            CGlobal.frameTime = curTime - CGlobal.baseTime
            CGlobal.baseTime = curTime
        } else {
            CGlobal.frameTime =0L
        }

        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Blending is re-enabled every frame because the frame ends by disabling it.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // The background quad is centred on the screen and covers the whole surface, using the UV
        // crop from setBackgroundTextureRatio.
        mBackTexture.drawTexture(mBackgroundTextureX, mBackgroundTextureY,
                                    CGraphic.screenGLWidth, CGraphic.screenGLHeight,
                                    mBackgroundTextureU, mBackgroundTextureV,
                                    mBackgroundTextureUW, mBackgroundTextureVH)

        // The touch is handed to appDrawMain here, so game state changes only inside frame
        // drawing. The lock that touched() takes keeps a touch from being stored halfway meanwhile.
        synchronized(this) {
            if (mTouched == true) {
                mTouched = false
                appDrawMain(true, mTouchAction, mTouchCount,
                            mTouchPointX0, mTouchPointY0, mTouchPointX1, mTouchPointY1)
            } else {
                appDrawMain(false, 0, 0,
                            0.0F, 0.0F, 0.0F, 0.0F)
            }
        }

        fpsDraw()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Portrait means taller than wide; the banner is shown only in portrait. Banner calls go
     * through runOnUiThread because this runs on the GL thread.
     */
    override fun onSurfaceChanged(unused: GL10, inWidth: Int, inHeight: Int) {
        if (inHeight > inWidth) {
            CGlobal.screenOrientationPortrait = true
            CGlobal.mainActivity!!.runOnUiThread {
                CGlobal.mainActivity!!.setHideBanner(false)
            }
        } else {
            CGlobal.screenOrientationPortrait = false
            CGlobal.mainActivity!!.runOnUiThread {
                CGlobal.mainActivity!!.setHideBanner(true)
            }
        }
        mAllDispWidth = inWidth
        mAllDispHeight = inHeight

        // On API 30 and above, the safe rect takes the status and navigation bar insets; on older
        // systems it stays all zero, and the whole surface is the play area.
        val screenSafeRect = Rect(0, 0, 0, 0)

        var screenInsetTop = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = CGlobal.mainActivity!!.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            screenSafeRect.top = insets.top
            screenSafeRect.bottom = insets.bottom
            screenSafeRect.left = insets.left
            screenSafeRect.right = insets.right
            screenInsetTop = insets.top
        }

        val areaWidth = inWidth - screenSafeRect.left - screenSafeRect.right
        var areaHeight = inHeight - screenSafeRect.top - screenSafeRect.bottom

        // A banner's height, in pixels derived from scaledDensity, is reserved only in portrait;
        // bannerWidth is used only to centre the banner horizontally.
        val displayMetrics : DisplayMetrics = CGlobal.mainActivity!!.resources.displayMetrics
        var hideBannerSize = 0
        if (CGlobal.screenOrientationPortrait) {        // 縦
            hideBannerSize = (displayMetrics.scaledDensity * ADBANNER_HEIGHT).toInt() + 1
        }
        var screenWPadTop = screenSafeRect.top
        val bannerWidth = (displayMetrics.scaledDensity * 320).toInt() + 1

        // Design half-extents: the width ratio depends on orientation, while the height ratio is
        // the same for both.
        val screenWRatio : Float
        if (CGlobal.screenOrientationPortrait) {        // 縦
            screenWRatio = SYS_MIN_WIDTH_PORTRAIT_HALF
            // 縦ではバナーの分も上の余白に含める
            screenWPadTop += hideBannerSize + 1
            areaHeight -= screenWPadTop
        } else {
            screenWRatio = SYS_MIN_WIDTH_LANDSCAPE_HALF
        }
        val screenHRatio = SYS_MIN_HEIGHT_HALF

        // If the area is at least as tall, relative to its width, as the design, the width is the
        // limiting side; otherwise the height is. Example: with areaWidth 1000 px and inWidth 1100
        // px, the GL half-width becomes 1.1 × screenWRatio, and the extra 0.1 covers the insets.
        if (areaHeight / areaWidth.toFloat() >= screenHRatio / screenWRatio) {
            // As with the height below, the design width spans the safe area between the insets.
            CGraphic.screenGLWidthHalf = inWidth * screenWRatio / areaWidth.toFloat()
            CGraphic.screenGLHeightHalf = inHeight * CGraphic.screenGLWidthHalf / inWidth
            // This reduces to W0 = (W + R − L) / 2, where R and L are the right and left insets in
            // GL units; W0 is the GL x of the right screen edge, which centres x = 0 in the safe
            // area. Example: W 4, R 0.4, L 0 gives W0 2.2, so the edges sit at 2.2 and −1.8 and
            // the safe area spans ±1.8.
            CGraphic.screenGLWidth0 = (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.right / inWidth.toFloat()) +
                    (CGraphic.screenGLWidthHalf * 2 - screenWRatio * 2 -
                    (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.right / inWidth.toFloat()) -
                    (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.left / inWidth.toFloat())) / 2.0F + screenWRatio
            // Likewise H0 = (H + P − B) / 2, where P is the top padding (inset plus, in portrait,
            // the banner) and B is the bottom inset in GL units; H0 is the GL y of the top edge,
            // and y = 0 sits midway in the band left between them.
            CGraphic.screenGLHeight0 = (CGraphic.screenGLHeightHalf * 2 * screenWPadTop / inHeight.toFloat()) +
                    (CGraphic.screenGLHeightHalf * 2 - screenHRatio * 2 -
                    (CGraphic.screenGLHeightHalf * 2 * screenWPadTop / inHeight.toFloat()) -
                    (CGraphic.screenGLHeightHalf * 2 * screenSafeRect.bottom / inHeight.toFloat())) / 2.0F + screenHRatio
        } else {
            // The height is limiting here, so the area's height spans exactly 2 × screenHRatio,
            // the width follows the pixel aspect, and side margins appear.
            CGraphic.screenGLHeightHalf = inHeight * screenHRatio / areaHeight.toFloat()
            CGraphic.screenGLWidthHalf = inWidth * CGraphic.screenGLHeightHalf / inHeight.toFloat()
            CGraphic.screenGLWidth0 = (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.right / inWidth.toFloat()) +
                    (CGraphic.screenGLWidthHalf * 2 - screenWRatio * 2 -
                    (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.right / inWidth.toFloat()) -
                    (CGraphic.screenGLWidthHalf * 2 * screenSafeRect.left / inWidth.toFloat())) / 2.0F + screenWRatio
            CGraphic.screenGLHeight0 = (CGraphic.screenGLHeightHalf * 2 * screenWPadTop / inHeight.toFloat()) +
                    (CGraphic.screenGLHeightHalf * 2 - screenHRatio * 2 -
                    (CGraphic.screenGLHeightHalf * 2 * screenWPadTop / inHeight.toFloat()) -
                    (CGraphic.screenGLHeightHalf * 2 * screenSafeRect.bottom / inHeight.toFloat())) / 2.0F + screenHRatio
        }
        // Full extents used by touched(), the background quad and the crop.
        CGraphic.screenGLHeight = CGraphic.screenGLHeightHalf * 2
        CGraphic.screenGLWidth = CGraphic.screenGLWidthHalf * 2

        // The banner's y offset is the top inset on API 30+ and 0 on older systems, where no inset
        // is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) screenInsetTop = 0
        CGlobal.mainActivity!!.runOnUiThread {
            CGlobal.mainActivity!!.setBannerXY(
                (inWidth - bannerWidth) / 2,
                screenInsetTop
            )
        }

        // After the viewport, the background crop and the card layout are recomputed, because
        // orientation and aspect may have changed.
        GLES20.glViewport(0, 0, inWidth, inHeight)
        setBackgroundTextureRatio()
        changeScreenLayout()
    }

    /**
     * Resetting baseTime keeps paused time out of the first frame's frameTime. The sound is loaded
     * again on every resume, and the volume defaults to 1.0 when none is stored.
     */
    fun onResume() {
        CGlobal.onPause = false
        CGlobal.baseTime = System.currentTimeMillis()

        mCSound.onResume()
        mCSound.load(mSoundCard, R.raw.sz_card)
        mVolumeFloat = CUserAppData.readFloat(UAD_VOLUMEFLOAT, 1.0F)
        mCSound.volume(mVolumeFloat)
    }

    fun onPause() {
        CGlobal.onPause = true

        mCSound.onPause()
        // The play clock is saved only when the status is at or past GAME_PLAY_INIT; a continued
        // game reads it back in GAME_PLAY_INIT.
        if (mStatus >= STATUS_GAME_PLAY_INIT) {
            CUserAppData.writeLong(UAD_PLAYTIME, mPlayTime.saveTime)
        }
    }

    /**
     * Converts pixels (y down) to design units (y up). Example: with dispWidth 1000, W 4 and W0 2,
     * x0 500 gives 500 × 4 / 1000 − (4 − 2) = 0, the centre. Only one pointer is tracked, so the
     * count is 1 and the second point is zeroed.
     */
    fun touched(action: Int, x0: Float, y0: Float) {
        synchronized(this) {
            mTouchPointX0 = x0 * CGraphic.screenGLWidth / mAllDispWidth - (CGraphic.screenGLWidth - CGraphic.screenGLWidth0)
            mTouchPointY0 = CGraphic.screenGLHeight0 - y0 * CGraphic.screenGLHeight / mAllDispHeight
            mTouched = true
            mTouchAction = action
            mTouchCount = 1
            mTouchPointX1 = 0F
            mTouchPointY1 = 0F
        }
    }

    /**
     * Counts frames, and each time the timer passes 1000 ms, the count becomes the displayed value
     * and counting starts over; the number shown is the previous second's total.
     */
    private fun fpsDraw() {
        if (mFpsDrawFlg == true) {
            mFpsNowCount ++
            if (mFpsCTimer.elapsedTime >= 1000) {
                mFpsCTimer.initTimer()
                mFpsOldCount = mFpsNowCount
                mFpsNowCount = 0L
            }
            mFontTexture.drawLong(-0.85F, 1.4F, 0.1F, 0.2F, mFpsOldCount)
        }
    }

    /**
     * Crops a centred band of the texture whose UV aspect matches the screen's. Example: W 4, H 3
     * gives V 0.125 and VH 0.75, which keeps the middle three quarters vertically. The quad's
     * centre is the screen centre.
     */
    private fun setBackgroundTextureRatio() {
        if (CGraphic.screenGLWidth > CGraphic.screenGLHeight) {
            mBackgroundTextureU = 0.0F
            mBackgroundTextureUW = 1.0F
            mBackgroundTextureV = (1 - (1 * CGraphic.screenGLHeight / CGraphic.screenGLWidth)) / 2.0F
            mBackgroundTextureVH = 1 * CGraphic.screenGLHeight / CGraphic.screenGLWidth
        } else {
            mBackgroundTextureU = (1 - (1 * CGraphic.screenGLWidth / CGraphic.screenGLHeight)) / 2.0F
            mBackgroundTextureUW = 1 * CGraphic.screenGLWidth / CGraphic.screenGLHeight
            mBackgroundTextureV = 0.0F
            mBackgroundTextureVH = 1.0F
        }
        mBackgroundTextureX = CGraphic.screenGLWidth0 - CGraphic.screenGLWidthHalf
        mBackgroundTextureY = CGraphic.screenGLHeight0 - CGraphic.screenGLHeightHalf
    }

    /**
     * Settings are read before the textures because loadCardTexture and loadBackTexture take them.
     * A stored open count below 1 (nothing saved yet) becomes 3.
     */
    private fun loadTextures() {
        mCardFace = CUserAppData.readInt(UAD_CARDFACE, 0)
        mCardBack = CUserAppData.readInt(UAD_CARDBACK, 0)
        mBackTextureNo = CUserAppData.readInt(UAD_BACKTEXTURENO, 0)
        mOpenCardCnt = CUserAppData.readInt(UAD_OPENCARDCNT, 0)
        if (mOpenCardCnt < 1) mOpenCardCnt = 3
        mBestScore = CUserAppData.readInt(UAD_BESTSCORE, 0)
        mBestWinTime = CUserAppData.readInt(UAD_BESTWINTIME, 0)
        if (mBestWinTime <= 0) mBestWinTime = 999999999
        mWinCnt = CUserAppData.readInt(UAD_WINCNT, 0)

        readStatsData()

        mFontTexture.loadTexture(R.drawable.font_num)
        mCom0Texture.loadTexture(R.drawable.trump_com_sz)
        mLinePointTexture.loadTexture(R.drawable.white8)
        loadCardTexture(mCardFace)
        loadBackTexture(mBackTextureNo)
    }

    /**
     * The order is fixed: the touch is applied first, then one *_INIT setup, then the *_MAIN
     * drawing. Because the first when takes a single branch, TOP_INIT → MENU_TITLE_INIT →
     * MENU_TITLE_MAIN spans two frames, and the first of them shows only the background.
     */
    private fun appDrawMain(inTouched: Boolean, inAction: Int, inCount: Int, inX0: Float, inY0: Float, inX1: Float, inY1: Float) {
        if (inTouched == true) {
            touchMain(inAction, inX0, inY0, inX1, inY1)
        }

        when (mStatus) {
            STATUS_TOP_INIT -> {
                mStatus = STATUS_MENU_TITLE_INIT
            }
            STATUS_MENU_TITLE_INIT -> {
                // The undo count is re-read so the title's Continue label and tap rule reflect the
                // stored log.
                mUndoCnt = mCCards.getUndoCnt()
                mStatus = STATUS_MENU_TITLE_MAIN
            }
            STATUS_MENU_OPTIONS_INIT -> {
                mStatus = STATUS_MENU_OPTIONS_MAIN
            }
            STATUS_MENU_STATS_INIT -> {
                // The history is re-read so the stats screen shows wins saved since the last read.
                readStatsData()
                mStatus = STATUS_MENU_STATS_MAIN
            }
            STATUS_GAME_PLAY_INIT -> {
                // The layout is refreshed before the cards are placed, because setCardRect reads
                // the start points it sets.
                changeScreenLayout()

                // カードの初期化
                mCCards.initCard()

                // New deal: the shuffle seed is in 0..8999999, writeCards stores the deal for
                // tryAgain and continue, and the old undo log is cleared so it cannot be replayed
                // onto the new deal.
                if (mNewGame == true) {
                    mPlayTime.initTimer()
                    mCCards.shuffle(CGlobal.rand.nextInt(9000000))
                    mCCards.writeCards()
                    mCCards.undoDelete()
                    mUndoCnt = 0
                    mScore = 0
                } else {
                    // Continue: the clock resumes from the saved milliseconds, and cardsRestart
                    // replays the undo log onto the stored deal, returning the rebuilt score.
                    mPlayTime.initTimer(CUserAppData.readLong(UAD_PLAYTIME, 0L))
                    mScore = cardsRestart(mOpenCardCnt)
                    mUndoCnt = mCCards.getUndoCnt()
                }
                setCardRect()
                // The 999 sentinel marks that no auto-move is in flight.
                initAutoMoveKumiXY(999.0, 999.0, 1.0, 1.0)
                mStatus = STATUS_GAME_PLAY_MAIN
            }
            STATUS_GAME_PLAY_GIVEUP_INIT -> {
                mStatus = STATUS_GAME_PLAY_GIVEUP_MAIN
            }
            STATUS_GAME_PLAY_TRYAGAIN_INIT -> {
                mStatus = STATUS_GAME_PLAY_TRYAGAIN_MAIN
            }
            STATUS_GAME_PLAY_HINT_INIT -> {
                // Hints are computed once on entry; in HINT_MAIN a touch only dismisses the
                // overlay, so the board cannot change under them.
                setHintXY()
                mStatus = STATUS_GAME_PLAY_HINT_MAIN
            }
            STATUS_GAME_WIN_INIT -> {        // クリア
                readStatsData()
                // Whole seconds, so a lower value is a better best time.
                mWinTime = (mPlayTime.elapsedTime / 1000).toInt()
                if (mWinTime < mBestWinTime) {
                    mBestWinTime = mWinTime
                    CUserAppData.writeInt(UAD_BESTWINTIME, mBestWinTime)
                }
                // Time bonus by integer division: 140 s adds 700000 / 140 = 5000, and 7000 s adds
                // 100.
                mScore += 700000 / mWinTime
                if (mScore > mBestScore) {
                    mBestScore = mScore
                    CUserAppData.writeInt(UAD_BESTSCORE, mBestScore)
                }
                mWinCnt ++
                CUserAppData.writeInt(UAD_WINCNT, mWinCnt)
                // History shift on the freshly read list: slots 0..8 move to 1..9, the oldest
                // entry falls off, and slot 0 takes this win.
                run {
                    var i = 9
                    while (0 < i) {
                        mSaveStats[i][0] = mSaveStats[i - 1][0]
                        mSaveStats[i][1] = mSaveStats[i - 1][1]
                        mSaveStats[i][2] = mSaveStats[i - 1][2]
                        i--
                    }
                }
                mSaveStats[0][0] = System.currentTimeMillis()
                mSaveStats[0][1] = mScore.toLong()
                mSaveStats[0][2] = mWinTime.toLong()
                run {
                    var i = 0
                    while (i < 10) {
                        // Each slot is stored under a key prefix followed by its index, so slot 3
                        // uses the three prefixes with "3" appended.
                        CUserAppData.writeLong(String.format(UAD_SAVESTATS_YMD + "%d", i), mSaveStats[i][0])
                        CUserAppData.writeLong(String.format(UAD_SAVESTATS_SCORE + "%d", i), mSaveStats[i][1])
                        CUserAppData.writeLong(String.format(UAD_SAVESTATS_TIME + "%d", i), mSaveStats[i][2])
                        i++
                    }
                }

                // Effect cards start above and right of the view: x 1.3..4.0 and y 1.8..4.5 in
                // steps of 0.3, widths 0.2..0.65.
                for (i in 0 until EFFECT_MAX) {
                    mWinXY[i][0] = 1.3F + CGlobal.rand.nextInt(10) * 0.3F
                    mWinXY[i][1] = 1.8F + CGlobal.rand.nextInt(10) * 0.3F
                    mWinWidth[i] = 0.2F + CGlobal.rand.nextInt(10) * 0.05F
                    mWinCardNo[i] = CGlobal.rand.nextInt(mCCards.CARDS_MAX)
                }

                // Every card is marked face up, and the undo log is cleared so the title offers no
                // Continue for the finished game.
                for (idx in 0 until mCCards.CARDS_MAX) {
                    mCCards.mCCard[idx].mSide = 1
                }
                mCCards.undoDelete()
                mUndoCnt = 0

                mStatus = STATUS_GAME_WIN_MAIN
            }
            STATUS_GAME_RESULT_INIT -> {
                readStatsData()
                mStatus = STATUS_GAME_RESULT_MAIN
            }
            STATUS_WEBVIEW_INIT -> {
                // The close button is shown on the UI thread, and the status returns to TOP_INIT
                // so the title follows.
                CGlobal.mainActivity!!.runOnUiThread {
                    CGlobal.mainActivity!!.showWebViewCloseButton()
                }
                mStatus = STATUS_TOP_INIT
            }
        }

        when (mStatus) {
            STATUS_MENU_TITLE_MAIN -> {
                statusMenuTitleMain()
            }
            STATUS_MENU_OPTIONS_MAIN -> {
                statusMenuOptionsMain()
            }
            STATUS_MENU_STATS_MAIN -> {
                statusGameResultMain()
            }
            STATUS_GAME_PLAY_MAIN -> {
                // When updateAutoMoveKumiXY reports arrival, the card is placed into its kumi and
                // a win check runs; the return skips this frame's drawing, and WIN_INIT runs next
                // frame.
                if (mAutoMoveKumiXY[0] != 999.0) {
                    if (updateAutoMoveKumiXY() == false) {
                        mCCards.changePosition(mCardMoveOldCardNo, mAutoMovePositionNo)
                        setCardRect()
                        if (mCCards.isKumiComplete()) {
                            mStatus = STATUS_GAME_WIN_INIT
                            return
                        }
                    }
                }
                // Auto-finish starts only when no move or drag is active, open and yama are empty,
                // and no card is face down. It then moves one card per animation, each time
                // picking the lowest mNo among the ba tops.
                if (mAutoMoveKumiXY[0] == 999.0 && mCardMove == false) {
                    if (mCCards.getPositionCnt(mCCards.POSITION_OPEN) == 0) {
                        if (mCCards.getPositionCnt(mCCards.POSITION_YAMA) == 0) {
                            // 裏向きのカードが残っていなければ自動で組へ移動する
                            var allFront = true
                            for (cardNo in 0 until mCCards.CARDS_MAX) {
                                if (mCCards.mCCard[cardNo].mSide == 0) {
                                    allFront = false
                                    break
                                }
                            }
                            if (allFront == true) {
                                // Picks the ba position whose top card has the smallest mNo; with
                                // tops of 5, 3 and 9, the 3 is chosen.
                                var smallNo = 999
                                var smallNoPosition = -1
                                for (iii in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
                                    val cardNo = mCCards.getLastCardNo(iii)
                                    if (cardNo != -1) {
                                        if (mCCards.mCCard[cardNo].mNo < smallNo) {
                                            smallNo = mCCards.mCCard[cardNo].mNo
                                            smallNoPosition = iii
                                        }
                                    }
                                }
                                val smallNoCardNo = mCCards.getLastCardNo(smallNoPosition)
                                // Target: the first kumi whose top card shares the chosen card's
                                // mType; failing that, the last empty kumi scanned.
                                var kumiPosition = -1
                                for (ii in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
                                    val cardNo = mCCards.getLastCardNo(ii)
                                    if (cardNo != -1) {
                                        if (mCCards.mCCard[cardNo].mType == mCCards.mCCard[smallNoCardNo].mType) {
                                            kumiPosition = ii
                                            break
                                        }
                                    } else {
                                        kumiPosition = ii
                                    }
                                }
                                // The animation runs from the card's centre to the centre of the
                                // kumi rect. Lifting the card into POSITION_MOVE makes the
                                // auto-move branch of statusGamePlayMain draw it. This move adds
                                // no undo entry and no score.
                                mAutoMoveKumiXY[0] = (mCCards.mCCard[smallNoCardNo].left + mCardWidthHalf).toDouble()
                                mAutoMoveKumiXY[1] = (mCCards.mCCard[smallNoCardNo].top - mCardHeightHalf).toDouble()
                                mAutoMoveKumiXY[2] = (mPositionRect[kumiPosition][2] + mCardWidthHalf).toDouble()
                                mAutoMoveKumiXY[3] = (mPositionRect[kumiPosition][0] - mCardHeightHalf).toDouble()
                                mCardMoveOldCardNo = smallNoCardNo
                                mAutoMovePositionNo = kumiPosition
                                mCardMoveOldPosition = mCCards.changePosition(smallNoCardNo, mCCards.POSITION_MOVE)
                                setCardRect()
                            }
                        }
                    }
                }
                statusGamePlayMain(mPlayTime.elapsedTime)
            }
            // Each dialog status draws the board first and then its overlay on top.
            STATUS_GAME_PLAY_GIVEUP_MAIN -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                statusGamePlayGiveupMain()
            }
            STATUS_GAME_PLAY_TRYAGAIN_MAIN -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                statusGamePlayTryAgainMain()
            }
            STATUS_GAME_PLAY_HINT_MAIN -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                drawHint()
            }
            STATUS_GAME_WIN_MAIN -> {
                statusGameWinMain()
            }
            STATUS_GAME_RESULT_MAIN -> {
                statusGameResultMain()
            }
        }
    }

    /**
     * Acts on the status at touch time. The action values it branches on are 0 (press: draw or
     * pick up), 2 (drag update) and 1 (release: buttons and drop).
     */
    private fun touchMain(action: Int, inX0: Float, inY0: Float, inX1: Float, inY1: Float ) {
        when (mStatus) {
            STATUS_MENU_TITLE_MAIN -> {
                // The target is computed for every action, but only a release acts. Continue is
                // ignored unless an undo log exists.
                val pos: Int
                if (CGlobal.screenOrientationPortrait) {        // 縦
                    pos = getTouchRectIndex(mTitleTouchRectPort, inX0, inY0)
                } else {
                    pos = getTouchRectIndex(mTitleTouchRectLand, inX0, inY0)
                }
                if (action != 1) return
                if (pos == 0 && mUndoCnt > 0) {
                    mNewGame = false
                    mStatus = STATUS_GAME_PLAY_INIT
                } else if (pos == 1) {
                    mNewGame = true
                    mStatus = STATUS_GAME_PLAY_INIT
                } else if (pos == 2) {
                    mStatus = STATUS_MENU_OPTIONS_INIT
                } else if (pos == 3) {
                    mStatus = STATUS_MENU_STATS_INIT
                } else if (pos == 4) {
                } else if (pos == 5) {
                    // Opens the page through an ACTION_VIEW intent, and the status goes back to
                    // TOP_INIT.
                    val uri = Uri.parse("https://policy.example/android/policy.html")
                    val myintent = Intent(Intent.ACTION_VIEW, uri)
                    CGlobal.mainActivity!!.startActivity(myintent)
                    mStatus = STATUS_TOP_INIT
                }
            }
            STATUS_MENU_OPTIONS_MAIN -> {
                val pos = getTouchRectIndex(mOptionsTouchRect, inX0, inY0)
                if (action != 1) return
                if (pos >= 0 && pos <= 1) {
                    // Steps of ±0.2, clamped to 0..1: 1.0 + 0.2 stays 1.0. The new volume is
                    // saved, applied, and played as a sample.
                    var changeVolume = 0.2F
                    if (pos == 0) changeVolume = -0.2F
                    mVolumeFloat += changeVolume
                    if (mVolumeFloat < 0.0F) mVolumeFloat = 0.0F
                    if (mVolumeFloat >= 1.0F) mVolumeFloat = 1.0F
                    CUserAppData.writeFloat(UAD_VOLUMEFLOAT, mVolumeFloat)
                    mCSound.volume(mVolumeFloat)
                    mCSound.play(mSoundCard)
                } else if (pos <= 3) {
                    // A new face style reloads the card textures at once. The back is only stored,
                    // because getCardBackIndex reads it at draw time, while a background choice
                    // reloads its texture.
                    mCardFace = pos - 2
                    CUserAppData.writeInt(UAD_CARDFACE, mCardFace)
                    loadCardTexture(mCardFace)
                } else if (pos <= 6) {
                    mCardBack = pos - 4
                    CUserAppData.writeInt(UAD_CARDBACK, mCardBack)
                } else if (pos <= 10) {
                    mBackTextureNo = pos - 7
                    CUserAppData.writeInt(UAD_BACKTEXTURENO, mBackTextureNo)
                    loadBackTexture(mBackTextureNo)
                } else if (pos == 11) {
                    // Switches between 1 and 3 and clears the undo log, because cardsRestart
                    // replays draws with the current count and could not rebuild a log recorded
                    // under the other one.
                    mOpenCardCnt = if (mOpenCardCnt != 1) 1 else 3
                    CUserAppData.writeInt(UAD_OPENCARDCNT, mOpenCardCnt)
                    mCCards.undoDelete()
                    mUndoCnt = 0
                } else if (pos == 12) {
                    mStatus = STATUS_TOP_INIT
                }
            }
            STATUS_MENU_STATS_MAIN -> {
                if (action != 1) return
                mStatus = STATUS_MENU_TITLE_INIT
            }
            STATUS_GAME_PLAY_MAIN -> {
                // No input reaches the board while an auto-move is in flight.
                if (mAutoMoveKumiXY[0] != 999.0) return
                val pos = getTouchRectIndex(mGameTouchRect, inX0, inY0)
                // A press on the button strip never starts a drag; buttons act only on release.
                if (pos >= 0 && pos <= 3) {
                    if (action != 1) return
                    if (pos == 0) {
                        mStatus = STATUS_GAME_PLAY_TRYAGAIN_INIT
                    } else if (pos == 1) {
                        mStatus = STATUS_GAME_PLAY_GIVEUP_INIT
                    } else if (pos == 2) {
                        mStatus = STATUS_GAME_PLAY_HINT_INIT
                    } else {
                        // Undo: pop drops the last log entry, then cardsRestart rebuilds from the
                        // stored deal and replays the rest, which also recomputes the score.
                        if (mUndoCnt >= 1) {
                            mCCards.pop()
                            mScore = cardsRestart(mOpenCardCnt)
                            mUndoCnt = mCCards.getUndoCnt()
                        }
                    }
                } else {
                    if (mCardMove == false) {
                        val touchCardNo = mCCards.touchCardNo(inX0, inY0)
                        // A press on an empty yama spot moves the open pile's first card back to
                        // yama; it is logged with card number -1, which cardsRestart replays as
                        // the same recycle.
                        if (touchCardNo < 0) {
                            if (getCollisionPositionNo(inX0, inY0) == mCCards.POSITION_YAMA) {
                                if (action == 0) {
                                    val cardNo = mCCards.getFirstCardNo(mCCards.POSITION_OPEN)
                                    if (cardNo != -1) {
                                        mCCards.changePosition(cardNo, mCCards.POSITION_YAMA)
                                        mUndoCnt = mCCards.push(-1, mCCards.POSITION_YAMA)
                                        setCardRect()
                                        mCSound.play(mSoundCard)
                                    }
                                }
                            }
                            return
                        }
                        // A press on a yama card draws mOpenCardCnt cards; it is logged with
                        // position OPEN, which cardsRestart replays as a draw.
                        if (mCCards.mCCard[touchCardNo].mPosition ==  mCCards.POSITION_YAMA) {
                            if (action == 0) {
                                val udCardNo = mCCards.changePositionYamaToOpen(mOpenCardCnt)
                                mUndoCnt = mCCards.push(udCardNo, mCCards.POSITION_OPEN)
                                setCardRect()
                                mCSound.play(mSoundCard)
                            }
                            return
                        }

                        // Drags start only on a press, and never on a face-down ba card.
                        if (action != 0) return
                        if (mCCards.mCCard[touchCardNo].mPosition >= mCCards.POSITION_BA_S &&
                                mCCards.mCCard[touchCardNo].mPosition <= mCCards.POSITION_BA_E &&
                                mCCards.mCCard[touchCardNo].mSide == 0) {
                            return
                        }

                        // changePosition returns the card's old position, which is kept for the
                        // drop. The stack is drawn centred on the touch point.
                        mCardMoveX = inX0
                        mCardMoveY = inY0
                        mCardMoveOldCardNo = touchCardNo
                        mCardMoveOldPosition = mCCards.changePosition(touchCardNo, mCCards.POSITION_MOVE)
                        setCardRect()
                        mCSound.play(mSoundCard)
                        mCardMove = true
                        return
                    } else if (mCardMove == true && action == 1) {
                        // A drop back on the origin asks isMoveCardToKumiPosition for a kumi, or
                        // -1; a kumi takes the card, and -1 puts it back where it was.
                        val position = getCollisionPositionNo(inX0, inY0)
                        if (position == mCardMoveOldPosition) {
                            val kumi = mCCards.isMoveCardToKumiPosition()
                            if (kumi != -1) {
                                mCCards.changePosition(mCardMoveOldCardNo, kumi)
                                mUndoCnt = mCCards.push(mCardMoveOldCardNo, kumi)
                                // Scoring: +5 when the old ba position still has a top card, which
                                // is turned face up; +10 for a move onto a kumi. Example: a ba
                                // card moved to a kumi that uncovers a card scores 15.
                                if (mCardMoveOldPosition >= mCCards.POSITION_BA_S &&
                                        mCardMoveOldPosition <= mCCards.POSITION_BA_E) {
                                    val cardNo = mCCards.getLastCardNo(mCardMoveOldPosition)
                                    if (cardNo != -1) {
                                        mCCards.mCCard[cardNo].mSide = 1
                                        mScore += 5
                                    }
                                }
                                if (kumi >= mCCards.POSITION_KUMI_S && kumi <= mCCards.POSITION_KUMI_E) {
                                    mScore += 10
                                }
                            } else {
                                mCCards.changePosition(mCardMoveOldCardNo, mCardMoveOldPosition)
                            }
                        } else {
                            if (mCCards.isMoveCardToPosition(position) == true) {
                                mCCards.changePosition(mCardMoveOldCardNo, position)
                                mUndoCnt = mCCards.push(mCardMoveOldCardNo, position)
                                if (mCardMoveOldPosition >= mCCards.POSITION_BA_S &&
                                        mCardMoveOldPosition <= mCCards.POSITION_BA_E) {
                                    val cardNo = mCCards.getLastCardNo(mCardMoveOldPosition)
                                    if (cardNo != -1) {
                                        mCCards.mCCard[cardNo].mSide = 1
                                        mScore += 5
                                    }
                                }
                                if (position >= mCCards.POSITION_KUMI_S && position <= mCCards.POSITION_KUMI_E) {
                                    mScore += 10
                                }
                                // +5 for a move from open to a ba position. cardsRestart applies
                                // the same three rules, so a replayed score matches a played one.
                                if (mCardMoveOldPosition == mCCards.POSITION_OPEN &&
                                        position >= mCCards.POSITION_BA_S && position <= mCCards.POSITION_BA_E) {
                                    mScore += 5
                                }
                            } else {
                                mCCards.changePosition(mCardMoveOldCardNo, mCardMoveOldPosition)
                            }
                        }
                        setCardRect()
                        mCSound.play(mSoundCard)
                        mCardMove = false
                    } else if (mCardMove == true && action == 2) {
                        // Drag update: only the draw point changes, and the cards stay in
                        // POSITION_MOVE until release.
                        mCardMoveX = inX0
                        mCardMoveY = inY0
                    }
                    // The win check runs after every board touch, so the last drop into a kumi
                    // triggers WIN_INIT.
                    if (mCCards.isKumiComplete()) {
                        mStatus = STATUS_GAME_WIN_INIT
                    }
                }
            }
            STATUS_GAME_PLAY_GIVEUP_MAIN -> {
                val pos = getTouchRectIndex(mYesNoTouchRect, inX0, inY0)
                if (action != 1) return
                // Giving up clears the undo log, so the game cannot be continued, and leaves
                // through WEBVIEW_INIT.
                if (pos == 0) {
                    mCCards.undoDelete()
                    mUndoCnt = 0
                    mStatus = STATUS_WEBVIEW_INIT
                } else if (pos == 1) {
                    mStatus = STATUS_GAME_PLAY_MAIN
                }
            }
            STATUS_GAME_PLAY_TRYAGAIN_MAIN -> {
                val pos = getTouchRectIndex(mYesNoTouchRect, inX0, inY0)
                if (action != 1) return
                if (pos == 0) {
                    // Try again replays the stored deal from the start, with score, log and clock
                    // all reset.
                    tryAgain()
                    mUndoCnt = 0
                    mScore = 0
                    mPlayTime.initTimer()
                    mStatus = STATUS_GAME_PLAY_MAIN
                } else if (pos == 1) {
                    mStatus = STATUS_GAME_PLAY_MAIN
                }
            }
            STATUS_GAME_PLAY_HINT_MAIN -> {
                if (action != 1) return
                mStatus = STATUS_GAME_PLAY_MAIN
            }
            STATUS_GAME_WIN_MAIN -> {
                if (action != 1) return
                mStatus = STATUS_GAME_RESULT_INIT
            }
            STATUS_GAME_RESULT_MAIN -> {
                if (action != 1) return
                mStatus = STATUS_WEBVIEW_INIT
            }
        }
    }

    /**
     * A rect is [top, bottom, left, right]; a hit needs bottom < y ≤ top and left ≤ x < right, and
     * the first hit wins. A miss returns 99999, which fails every range test in touchMain.
     * Example: portrait title (0, 0.1) misses row 0 and returns 1.
     */
    private fun getTouchRectIndex(inRect: Array<FloatArray>, inX: Float, inY: Float) : Int {
        for (i in inRect.indices) {
            if (inRect[i][0] >= inY && inRect[i][1] < inY && inRect[i][2] <= inX && inRect[i][3] > inX) {
                return i
            }
        }
        return 99999
    }

    /**
     * Card height is 1.5 × width: 0.28 × 0.42 in portrait, 0.44 × 0.66 in landscape. The start
     * points and button rects follow from these.
     */
    private fun changeScreenLayout() {
        if (CGlobal.screenOrientationPortrait) {        // 縦
            mCardWidth = 0.28F
            mCardHeight = mCardWidth * 1.5F
            mCardWidthHalf = mCardWidth / 2
            mCardHeightHalf = mCardHeight / 2
            mCardSpace = 0.0F

            // Portrait: the kumi row starts at the left edge of the design width, open is 4 card
            // widths along and yama 6. Ba starts one card height lower plus a 0.1 gap.
            mKumiStartX = -APP_MIN_WIDTH_PORTRAIT_HALF + mCardWidthHalf
            mKumiStartY = APP_MIN_HEIGHT_HALF - mCardHeight
            mBaStartX = -APP_MIN_WIDTH_PORTRAIT_HALF + mCardWidthHalf
            mBaStartY = APP_MIN_HEIGHT_HALF - mCardHeight - mCardHeight - 0.1F
            mOpenStartX = -APP_MIN_WIDTH_PORTRAIT_HALF + mCardWidthHalf + (mCardWidth + mCardSpace) * 4
            mOpenStartY = APP_MIN_HEIGHT_HALF - mCardHeight
            mYamaStartX = -APP_MIN_WIDTH_PORTRAIT_HALF + mCardWidthHalf + (mCardWidth + mCardSpace) * 6
            mYamaStartY = APP_MIN_HEIGHT_HALF - mCardHeight

            // Portrait buttons: four side by side, each 0.5 wide, from the left design edge,
            // spanning y −1.5..−1.3125.
            val startL = -APP_MIN_WIDTH_PORTRAIT_HALF
            for (idx in 0 .. 3) {
                mGameTouchRect[idx][0] = -1.3125F
                mGameTouchRect[idx][1] = -1.5F
                mGameTouchRect[idx][2] = startL + idx * 0.5F
                mGameTouchRect[idx][3] = startL + idx * 0.5F + 0.5F
            }
        } else {
            mCardWidth = 0.44F
            mCardHeight = mCardWidth * 1.5F
            mCardWidthHalf = mCardWidth / 2
            mCardHeightHalf = mCardHeight / 2
            mCardSpace = 0.0F

            // Landscape: the kumi column sits at the left edge and ba starts two card widths to
            // the right; yama is at x 2.5625, with open 2.5 card widths to its left.
            mKumiStartX = -APP_MIN_WIDTH_LANDSCAPE_HALF + mCardWidthHalf
            mKumiStartY = APP_MIN_HEIGHT_HALF - mCardHeight * 0.75F
            mBaStartX = -APP_MIN_WIDTH_LANDSCAPE_HALF + mCardWidthHalf + mCardWidth * 2
            mBaStartY = APP_MIN_HEIGHT_HALF - mCardHeight * 0.75F - 0.125F
            mOpenStartX = 2.5625F - mCardWidth * 2.5F
            mOpenStartY = APP_MIN_HEIGHT_HALF - mCardHeight * 0.75F
            mYamaStartX = 2.5625F
            mYamaStartY = APP_MIN_HEIGHT_HALF - mCardHeight * 0.75F

            // Landscape buttons are stacked 0.375 tall downward from y 0, at x 2.0..2.75.
            val startL = 0F
            for (idx in 0 .. 3) {
                mGameTouchRect[idx][0] = startL - idx * 0.375F
                mGameTouchRect[idx][1] = startL - idx * 0.375F - 0.375F
                mGameTouchRect[idx][2] = 2.0F
                mGameTouchRect[idx][3] = 2.0F + 0.75F
            }
        }
        mCardHeightAddOpen = mCardHeight / 4
        mHintLineSize = mCardWidth / 12

        // Every rect is reset to 999, so a position not set below can never be hit (no y below 999
        // passes bottom < y).
        for (idx in 0 until mCCards.POSITION_MOVE) {
            mPositionRect[idx][0] = 999.0F
            mPositionRect[idx][1] = 999.0F
            mPositionRect[idx][2] = 999.0F
            mPositionRect[idx][3] = 999.0F
        }

        run {
            var idx: Int = mCCards.POSITION_YAMA
            mPositionRect[idx][0] = mYamaStartY + mCardHeightHalf
            mPositionRect[idx][1] = mPositionRect[idx][0] - mCardHeight
            mPositionRect[idx][2] = mYamaStartX - mCardWidthHalf
            mPositionRect[idx][3] = mPositionRect[idx][2] + mCardWidth

            idx = mCCards.POSITION_OPEN
            mPositionRect[idx][0] = mOpenStartY + mCardHeightHalf
            mPositionRect[idx][1] = mPositionRect[idx][0] - mCardHeight
            mPositionRect[idx][2] = mOpenStartX - mCardWidthHalf
            // The open rect is two card widths wide, because open cards are fanned right by half a
            // width per draw rank.
            mPositionRect[idx][3] = mPositionRect[idx][2] + mCardWidth * 2.0F
        }
        // Each ba rect is one card tall here; setCardRect later lowers its bottom to that
        // position's last card.
        for (idx in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            mPositionRect[idx][0] = mBaStartY + mCardHeightHalf
            mPositionRect[idx][1] = mPositionRect[idx][0] - mCardHeight
            mPositionRect[idx][2] = mBaStartX - mCardWidthHalf + (idx - mCCards.POSITION_BA_S) * (mCardWidth + mCardSpace)
            mPositionRect[idx][3] = mPositionRect[idx][2] + mCardWidth
        }

        if (CGlobal.screenOrientationPortrait) {        // 縦
            for (idx in mCCards.POSITION_KUMI_S until mCCards.POSITION_KUMI_S + 4) {
                mPositionRect[idx][0] = mKumiStartY + mCardHeightHalf
                mPositionRect[idx][1] = mPositionRect[idx][0] - mCardHeight
                mPositionRect[idx][2] = mKumiStartX - mCardWidthHalf + (idx - mCCards.POSITION_KUMI_S) * (mCardWidth + mCardSpace)
                mPositionRect[idx][3] = mPositionRect[idx][2] + mCardWidth
            }
        } else {
            // In landscape the kumi positions form a column, kumi k sitting k card heights below
            // the first.
            for (idx in mCCards.POSITION_KUMI_S until mCCards.POSITION_KUMI_S + 4) {
                mPositionRect[idx][0] = mKumiStartY + mCardHeightHalf - (idx - mCCards.POSITION_KUMI_S) * mCardHeight
                mPositionRect[idx][1] = mPositionRect[idx][0] - mCardHeight
                mPositionRect[idx][2] = mKumiStartX - mCardWidthHalf
                mPositionRect[idx][3] = mPositionRect[idx][2] + mCardWidth
            }
        }
        setCardRect()
    }

    private fun statusMenuTitleMain() {
        // The hue advances 0.5 per frame, so a full colour cycle takes 720 frames; the Continue
        // alpha ramps from 0 to 1 over 100 frames and then restarts.
        mTitleColorHue += 0.5F
        if (mTitleColorHue >= 360) {
            mTitleColorHue = 0F
        }
        changeHSVToRGB(mTitleColorHue)

        mCom0Texture.drawTexture(0.0F, 1.25F, 2.0F, 0.5F, 0.0F, 0.0F, 0.5F, 0.125F, mTitleColorR, mTitleColorG, mTitleColorB, 1.0F)

        mContinueAlpha += 0.01F
        if (mContinueAlpha >= 1.0F) {
            mContinueAlpha = 0.0F
        }
        if (CGlobal.screenOrientationPortrait) {        // 縦
            if (mUndoCnt != 0) {
                mCom0Texture.drawTexture(0.0F, 0.4375F, 1.25F, 0.3125F, 0.0F, 0.125F, 0.25F, 0.0625F, mContinueAlpha)
            }
            mCom0Texture.drawTexture(0.0F, -0.25F, 1.25F, 0.9375F, 0.0F, 0.1875F, 0.25F, 0.1875F)
            mCom0Texture.drawTexture(0.0F, -1.375F, 1.0F, 0.25F, 0.5F, 0.0F, 0.25F, 0.0625F)
        } else {
            if (mUndoCnt != 0) {
                mCom0Texture.drawTexture(0.0F, 0.6875F, 1.5F, 0.375F, 0.0F, 0.125F, 0.25F, 0.0625F, mContinueAlpha)
            }
            mCom0Texture.drawTexture(0.0F, -0.0625F, 1.5F, 1.125F, 0.0F, 0.1875F, 0.25F, 0.1875F)
            mCom0Texture.drawTexture(0.0F, -1.3125F, 1.5F, 0.375F, 0.5F, 0.0F, 0.25F, 0.0625F)
        }
    }

    /**
     * Draw order sets overlap: yama, open, kumi, ba, the dragged stack, the auto-move card, then
     * the HUD, each drawn over the earlier ones.
     */
    private fun statusGamePlayMain(inPlayTime: Long) {
        if (mCCards.getPositionCnt(mCCards.POSITION_YAMA) > 0) {
            drawCard(getCardBackIndex(),mPositionRect[mCCards.POSITION_YAMA][2] + mCardWidthHalf,
                    mPositionRect[mCCards.POSITION_YAMA][0] - mCardHeightHalf)
        } else {
            mCard1Texture.drawTexture(mPositionRect[mCCards.POSITION_YAMA][2] + mCardWidthHalf,
                    mPositionRect[mCCards.POSITION_YAMA][0] - mCardHeightHalf,
                    mCardWidth, mCardHeight,
                    0.0F, 0.75F, 0.125F, 0.1875F, 0.8F)
        }

        // Up to three open cards, starting from getLastCardNo(OPEN, 3) and following mBackNo.
        // Cards before the first one with mDrawRank 0 get 0.5 as their RGB multiplier, and that
        // card and the rest get 1.0; x shifts half a card width per rank.
        if (mCCards.getPositionCnt(mCCards.POSITION_OPEN) >= 1) {
            val startNo = mCCards.getLastCardNo(mCCards.POSITION_OPEN, 3)
            var cardA = 0.5F
            var no = startNo
            for (i in 0 until 3) {
                if (mCCards.mCCard[no].mDrawRank == 0) {
                    cardA = 1.0F
                }
                drawCard(mCCards.mCCard[no].mCardIndex, mOpenStartX + mCCards.mCCard[no].mDrawRank * mCardWidthHalf, mOpenStartY, cardA, 1.0F)
                if (mCCards.mCCard[no].mBackNo == -1) break
                no = mCCards.mCCard[no].mBackNo
            }
        }

        for (i in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
            val cardNo = mCCards.getLastCardNo(i)
            if (cardNo != -1) {
                drawCard(mCCards.mCCard[cardNo].mCardIndex, mCCards.mCCard[cardNo].left + mCardWidthHalf, mCCards.mCCard[cardNo].top - mCardHeightHalf)
            } else {
                mCard1Texture.drawTexture(mPositionRect[i][2] + mCardWidthHalf,
                        mPositionRect[i][0] - mCardHeightHalf,
                        mCardWidth, mCardHeight,
                        0.0F, 0.5625F, 0.125F, 0.1875F, 0.8F)
            }
        }

        // Each ba chain is walked from its first card, with face-down cards drawn as the selected
        // back. An empty position shows its slot image.
        for (i in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            var cardNo = mCCards.getFirstCardNo(i)
            if (cardNo != -1) {
                while (true) {
                    if (mCCards.mCCard[cardNo].mSide == 0) {
                        drawCard(getCardBackIndex(),
                                mCCards.mCCard[cardNo].left + mCardWidthHalf, mCCards.mCCard[cardNo].top - mCardHeightHalf)
                    } else {
                        drawCard(mCCards.mCCard[cardNo].mCardIndex,
                                mCCards.mCCard[cardNo].left + mCardWidthHalf, mCCards.mCCard[cardNo].top - mCardHeightHalf)
                    }
                    if (mCCards.mCCard[cardNo].mBackNo == -1) {
                        break
                    }
                    cardNo = mCCards.mCCard[cardNo].mBackNo
                }
            } else {
                mCard1Texture.drawTexture(mBaStartX + (i - mCCards.POSITION_BA_S) * (mCardWidth + mCardSpace), mBaStartY,
                        mCardWidth, mCardHeight,
                        0.125F, 0.5625F, 0.125F, 0.1875F, 0.7F)
            }
        }

        // The dragged stack hangs from the touch point, each following card one fan step lower.
        if (mCardMove == true) {
            var cardNo = mCCards.getFirstCardNo(mCCards.POSITION_MOVE)
            var dY = mCardMoveY
            while (cardNo >= 0) {
                drawCard(mCCards.mCCard[cardNo].mCardIndex, mCardMoveX, dY)
                dY -= mCardHeightAddOpen
                if (mCCards.mCCard[cardNo].mBackNo == -1) break
                cardNo = mCCards.mCCard[cardNo].mBackNo
            }
        }
        if (mAutoMoveKumiXY[0] != 999.0) {
            val cardNo = mCCards.getFirstCardNo(mCCards.POSITION_MOVE)
            if (cardNo != -1) {
                drawCard(mCCards.mCCard[cardNo].mCardIndex, mAutoMoveKumiXY[0].toFloat(), mAutoMoveKumiXY[1].toFloat())
            }
        }

        // HUD: yama count in red, then score and elapsed whole seconds, plus the button labels.
        if (CGlobal.screenOrientationPortrait) {        // 縦
            mFontTexture.drawLongC(0.875F, 1.4375F, 0.0625F, 0.125F, mCCards.getPositionCnt(mCCards.POSITION_YAMA).toLong(), 1.0F, 0.0F, 0.0F, 1.0F)

            mCom0Texture.drawTexture(-0.8125F, 1.4375F, 0.3125F, 0.125F , 0.78125F, 0.171875F, 0.078125F, 0.03125F)
            mCom0Texture.drawTexture(-0.1875F, 1.4375F, 0.3125F, 0.125F , 0.859375F, 0.171875F, 0.078125F, 0.03125F)
            mFontTexture.drawLongC(-0.5F, 1.4375F, 0.0625F, 0.125F, mScore.toLong())
            mFontTexture.drawLongC(0.125F, 1.4375F, 0.0625F, 0.125F, inPlayTime / 1000)

            drawTex(0.0F, -1.40625F, 2.0F, 0.1875F, 0.0F, 0.953125F, 0.5F, 0.046875F)
        } else {
            mFontTexture.drawLongC(2.5625F, 1.4F, 0.09375F, 0.1875F, mCCards.getPositionCnt(mCCards.POSITION_YAMA).toLong(), 1.0F, 0.0F, 0.0F, 1.0F)

            mCom0Texture.drawTexture(2.0F, 0.5F, 0.625F, 0.25F , 0.78125F, 0.171875F, 0.078125F, 0.03125F)
            mCom0Texture.drawTexture(1.9375F, 0.1875F, 0.625F, 0.25F , 0.859375F, 0.171875F, 0.078125F, 0.03125F)
            mFontTexture.drawLongC(2.5F, 0.5F, 0.09375F, 0.1875F, mScore.toLong())
            mFontTexture.drawLongC(2.5F, 0.1875F, 0.09375F, 0.1875F, inPlayTime / 1000)

            drawTex(2.375F, -0.1875F, 0.75F, 0.28125F, 0.0F, 0.953125F, 0.125F, 0.046875F)
            drawTex(2.375F, -0.5625F, 0.75F, 0.28125F, 0.125F, 0.953125F, 0.125F, 0.046875F)
            drawTex(2.375F, -0.9375F, 0.75F, 0.28125F, 0.25F, 0.953125F, 0.125F, 0.046875F)
            drawTex(2.375F, -1.3125F, 0.75F, 0.28125F, 0.375F, 0.953125F, 0.125F, 0.046875F)
        }
    }

    private fun statusGamePlayTryAgainMain() {
        if (CGlobal.screenOrientationPortrait) {        // 縦
            mCom0Texture.drawTexture(0.0F, 0.0F, 1.5F, 0.375F, 0.75F, 0.484375F, 0.25F, 0.0625F)
            drawTex(0.0F, 0.0625F, 2.0F, 0.125F, 0.0F, 0.828125F, 0.5F, 0.03125F)
            drawTex(0.0F, -0.0625F, 2.0F, 0.125F, 0.0F, 0.890625F, 0.5F, 0.03125F)
        } else {
            mCom0Texture.drawTexture(0.0F, 0.0F, 2.25F, 0.5625F, 0.75F, 0.484375F, 0.25F, 0.0625F)
            drawTex(0.0F, 0.125F, 3.0F, 0.1875F, 0.0F, 0.828125F, 0.5F, 0.03125F)
            drawTex(0.0F, -0.125F, 3.0F, 0.1875F, 0.0F, 0.890625F, 0.5F, 0.03125F)
        }
    }

    private fun statusGamePlayGiveupMain() {
        if (CGlobal.screenOrientationPortrait) {        // 縦
            mCom0Texture.drawTexture(0.0F, 0.0F, 1.5F, 0.375F, 0.75F, 0.484375F, 0.25F, 0.0625F)
            drawTex(0.0F, 0.0625F, 2.0F, 0.125F, 0.0F, 0.859375F, 0.5F, 0.03125F)
            drawTex(0.0F, -0.0625F, 2.0F, 0.125F, 0.0F, 0.890625F, 0.5F, 0.03125F)
        } else {
            mCom0Texture.drawTexture(0.0F, 0.0F, 2.25F, 0.5625F, 0.75F, 0.484375F, 0.25F, 0.0625F)
            drawTex(0.0F, 0.125F, 3.0F, 0.1875F, 0.0F, 0.859375F, 0.5F, 0.03125F)
            drawTex(0.0F, -0.125F, 3.0F, 0.1875F, 0.0F, 0.890625F, 0.5F, 0.03125F)
        }
    }

    private fun statusGameWinMain() {
        for (idx in 0 until EFFECT_MAX) {
            // Falling cards drift 0.015 left and 0.025 down per frame; once one passes x −1.3 or y
            // −1.8, it respawns at x 1.0..2.8 and y 1.8..3.6 with a new card and width.
            drawCard(mCCards.mCCard[mWinCardNo[idx]]!!.mCardIndex, mWinXY[idx][0], mWinXY[idx][1], mWinWidth[idx], mWinWidth[idx]*1.5F, 1.0F, 1.0F)
            mWinXY[idx][0] -= 0.015F
            mWinXY[idx][1] -= 0.025F

            if (mWinXY[idx][0] <= -1.3F || mWinXY[idx][1] <= -1.8F) {
                mWinXY[idx][0] = 1.0F + CGlobal.rand.nextInt(10) * 0.2F
                mWinXY[idx][1] = 1.8F + CGlobal.rand.nextInt(10) * 0.2F
                mWinCardNo[idx] = CGlobal.rand.nextInt(mCCards.CARDS_MAX)
                mWinWidth[idx] = 0.2F + CGlobal.rand.nextInt(10) * 0.05F
            }
        }
    }

    /**
     * Shared by the stats menu and the result screen; the current score and time show only on the
     * result screen. The ten history rows run from y −0.25 down in steps of 0.125, ending at
     * −1.375.
     */
    private fun statusGameResultMain() {
        if (mStatus == STATUS_GAME_RESULT_MAIN) {
            drawTex(-0.5F, 0.875F, 0.75F, 0.125F, 0.3125F, 0.734375F, 0.1875F, 0.03125F, 1.0F, 0.9F, 0.1F, 1.0F)
            mFontTexture.drawLongC(0.5F, 0.875F, 0.0625F, 0.125F, mScore.toLong(), 1.0F, 0.9F, 0.1F, 1.0F)
            drawTex(-0.5F, 0.75F, 0.75F, 0.125F, 0.3125F, 0.640625F, 0.1875F, 0.03125F, 1.0F, 0.9F, 0.1F, 1.0F)
            mFontTexture.drawLongC(0.5F, 0.75F, 0.0625F, 0.125F, mWinTime.toLong(), 1.0F, 0.9F, 0.1F, 1.0F)
        }

        drawTex(-0.5F, 0.5F, 0.75F, 0.125F, 0.3125F, 0.703125F, 0.1875F, 0.03125F)
        mFontTexture.drawLongC(0.5F, 0.5F, 0.0625F, 0.125F, mBestScore.toLong())
        drawTex(-0.5F, 0.375F, 0.75F, 0.125F, 0.3125F, 0.546875F, 0.1875F, 0.03125F)
        if (mBestWinTime < 900000000) {
            mFontTexture.drawLongC(0.5F, 0.375F, 0.0625F, 0.125F, mBestWinTime.toLong())
        }

        drawTex(-0.5F, 0.25F, 0.75F, 0.125F, 0.3125F, 0.671875F, 0.1875F, 0.03125F)
        mFontTexture.drawLongC(0.5F, 0.25F, 0.0625F, 0.125F, mWinCnt.toLong())

        drawTex(0.625F, -0.0625F, 0.5625F, 0.09375F, 0.3125F, 0.734375F, 0.1875F, 0.03125F)
        drawTex(1.0F, -0.0625F, 0.5625F, 0.09375F, 0.3125F, 0.640625F, 0.1875F, 0.03125F)
        for (idx in 0..9) {
            val pY = -0.25F - 0.125F * idx
            drawYMD(-0.9375F, pY, idx) ;
            mFontTexture.drawLongC(0.5F, pY, 0.0625F, 0.125F, mSaveStats[idx][1])
            mFontTexture.drawLongC(0.8125F, pY, 0.0625F, 0.125F, mSaveStats[idx][2])
        }
    }

    private fun statusMenuOptionsMain() {
        mCom0Texture.drawTexture(0.0F, 1.25F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)

        drawTex(-0.5F, 1.25F, 0.75F, 0.125F, 0.125F, 0.578125F, 0.1875F, 0.03125F)
        drawSoundSelect(0.0625F, 1.25F, mVolumeFloat)

        mCom0Texture.drawTexture(0.0F, 0.75F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)
        drawTex(-0.5F, 0.75F, 0.75F, 0.125F, 0.125F, 0.609375F, 0.1875F, 0.03125F)
        mCom0Texture.drawTexture(0.1875F, 0.75F, 0.5F, 0.25F, 0.25F, 0.296875F, 0.25F, 0.125F)
        // Selection marker x = 0.0625 + choice × 0.25, the centre of that choice's 0.25-wide touch
        // column in mOptionsTouchRect.
        mCom0Texture.drawTexture(0.0625F + mCardFace * 0.25F, 0.75F, 0.25F, 0.25F, 0.875F, 0.296875F, 0.125F, 0.125F)

        mCom0Texture.drawTexture(0.0F, 0.25F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)
        drawTex(-0.5F, 0.25F, 0.75F, 0.125F, 0.125F, 0.640625F, 0.1875F, 0.03125F)
        mCom0Texture.drawTexture(0.3125F, 0.25F, 0.75F, 0.25F, 0.5F, 0.296875F, 0.375F, 0.125F)
        mCom0Texture.drawTexture(0.0625F + mCardBack * 0.25F, 0.25F, 0.25F, 0.25F, 0.875F, 0.296875F, 0.125F, 0.125F)

        mCom0Texture.drawTexture(0.0F, -0.25F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)
        drawTex(-0.5F, -0.25F, 0.75F, 0.125F, 0.125F, 0.671875F, 0.1875F, 0.03125F)
        mCom0Texture.drawTexture(0.4375F, -0.25F, 1.0F, 0.25F, 0.25F, 0.421875F, 0.5F, 0.125F)
        mCom0Texture.drawTexture(0.0625F + mBackTextureNo * 0.25F, -0.25F, 0.25F, 0.25F, 0.875F, 0.296875F, 0.125F, 0.125F)

        mCom0Texture.drawTexture(0.0F, -0.75F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)
        drawTex(-0.5F, -0.75F, 0.75F, 0.125F, 0.125F, 0.703125F, 0.1875F, 0.03125F)
        if (mOpenCardCnt == 3) {
            mCom0Texture.drawTexture(0.0625F, -0.75F, 0.25F, 0.25F, 0.875F, 0.09375F, 0.0625F, 0.0625F)
        } else {
            mCom0Texture.drawTexture(0.0625F, -0.75F, 0.25F, 0.25F, 0.9375F, 0.09375F, 0.0625F, 0.0625F)
        }

        mCom0Texture.drawTexture(0.0F, -1.25F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.6F)
        mCom0Texture.drawTexture(0.0F, -1.25F, 0.25F, 0.25F, 0.8125F, 0.09375F, 0.0625F, 0.0625F)
    }

    /**
     * Tries each card against every position from POSITION_KUMI_S to POSITION_BA_E, stopping after
     * HINT_MAX hints. Each candidate is lifted into POSITION_MOVE, tested with
     * isMoveCardToPosition, then put back, so the board ends as it began.
     */
    private fun setHintXY() {
        for (idx in 0 until HINT_MAX) {
            mHintXY[idx][0] = 99.0F
        }
        var hIdx = 0
        for (cardNo in 0 until mCCards.CARDS_MAX) {
            for (positionNo in mCCards.POSITION_KUMI_S..mCCards.POSITION_BA_E) {
                if (setHintXYSub(cardNo, positionNo)) {
                    val cardPointX0 = mCCards.mCCard[cardNo].left + mCardWidthHalf
                    // Taking top minus 1/8 card height points at the middle of the visible strip,
                    // since the fan step is 1/4 card height.
                    val cardPointY0 = mCCards.mCCard[cardNo].top - mCardHeight / 8.0F
                    val oldPosition = mCCards.changePosition(cardNo, mCCards.POSITION_MOVE)
                    setCardRect()
                    if (mCCards.isMoveCardToPosition(positionNo)) {
                        val pointX1 : Float      // 移動先のpointX1
                        val pointY1 : Float      // 移動先のpointY1
                        val lastCardNo = mCCards.getLastCardNo(positionNo)
                        if (lastCardNo == -1) {
                            // If the target is empty, the arrow ends at the target rect's centre
                            // top; otherwise it ends on that position's last card.
                            pointX1 = (mPositionRect[positionNo][2] + mPositionRect[positionNo][3]) / 2.0F
                            pointY1 = mPositionRect[positionNo][0] - mCardHeight / 8.0F
                        } else {
                            pointX1 = mCCards.mCCard[lastCardNo].left + mCardWidthHalf
                            pointY1 = mCCards.mCCard[lastCardNo].top - mCardHeight / 8.0F
                        }
                        mHintXY[hIdx][0] = cardPointX0
                        mHintXY[hIdx][1] = cardPointY0
                        mHintXY[hIdx][2] = pointX1
                        mHintXY[hIdx][3] = pointY1
                        ++hIdx
                    }
                    mCCards.changePosition(cardNo, oldPosition)
                    // Rects are rebuilt after restoring, so touch and drawing use the real layout
                    // again.
                    setCardRect()

                    if (hIdx >= HINT_MAX) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Rejects, in turn: cards outside the KUMI_S..OPEN position range; moves to the card's own
     * position; face-down cards; kumi-to-kumi moves; kumi or open cards that are not on top
     * (mBackNo != -1). It also rejects a ba card with mFrontNo -1 and mNo 13 going to an empty
     * position.
     */
    private fun setHintXYSub(inCardNo: Int, inPositionNo: Int): Boolean {
        if (mCCards.mCCard[inCardNo].mPosition < mCCards.POSITION_KUMI_S || mCCards.mCCard[inCardNo].mPosition > mCCards.POSITION_OPEN) {
            return false
        }
        if (mCCards.mCCard[inCardNo].mPosition == inPositionNo) return false
        if (mCCards.mCCard[inCardNo].mSide == 0) return false
        if ( (mCCards.mCCard[inCardNo].mPosition >= mCCards.POSITION_KUMI_S && mCCards.mCCard[inCardNo].mPosition <= mCCards.POSITION_KUMI_E) &&
                (inPositionNo >= mCCards.POSITION_KUMI_S && inPositionNo <= mCCards.POSITION_KUMI_E)) {
            return false
        }
        if ( (mCCards.mCCard[inCardNo].mPosition >= mCCards.POSITION_KUMI_S && mCCards.mCCard[inCardNo].mPosition <= mCCards.POSITION_KUMI_E) &&
                mCCards.mCCard[inCardNo].mBackNo != -1) {
            return false
        }
        if (mCCards.mCCard[inCardNo].mPosition == mCCards.POSITION_OPEN &&
                mCCards.mCCard[inCardNo].mBackNo != -1) {
            return false
        }
        if ( (mCCards.mCCard[inCardNo].mPosition >= mCCards.POSITION_BA_S && mCCards.mCCard[inCardNo].mPosition <= mCCards.POSITION_BA_E) &&
                mCCards.mCCard[inCardNo].mFrontNo == -1 &&
                mCCards.mCCard[inCardNo].mNo == 13 && mCCards.getPositionCnt(inPositionNo) == 0) {
            return false
        }

        return true
    }

    private fun drawHint() {
        for (i in 0 until HINT_MAX) {
            // Slots whose x is above 10 hold the 99 sentinel and are skipped.
            if (mHintXY[i][0] > 10.0F) {
                continue
            }
            // Each hint is a red line twice mHintLineSize wide, with a large dot and a small dot
            // at each end.
            mLinePointTexture.drawLine(mHintXY[i][0], mHintXY[i][1], mHintXY[i][2], mHintXY[i][3],
                    mHintLineSize * 2.0F, 1.0F, 0.1F, 0.1F, 1.0F)
            mLinePointTexture.drawPoint(mHintXY[i][0], mHintXY[i][1],
                    mHintLineSize * 3.0F, 0.3F, 0.18F, 1.0F, 1.0F)
            mLinePointTexture.drawPoint(mHintXY[i][0], mHintXY[i][1],
                    mHintLineSize * 1.0F, 1.0F, 0.8F, 0.0F, 1.0F)
            mLinePointTexture.drawPoint(mHintXY[i][2], mHintXY[i][3],
                    mHintLineSize * 3.0F, 0.3F, 0.18F, 1.0F, 1.0F)
            mLinePointTexture.drawPoint(mHintXY[i][2], mHintXY[i][3],
                    mHintLineSize * 1.0F, 1.0F, 0.8F, 0.0F, 1.0F)
        }
        // If slot 0 is still empty, no hint was found, and a message panel is drawn.
        if (mHintXY[0][0] >= 99.0F) {
            mCom0Texture.drawTexture(0.0F, 0.0F, 2.0F, 0.5F, 0.75F, 0.484375F, 0.25F, 0.0625F, 0.7F)
            drawTex(0.0F, 0.0F, 0.75F, 0.125F, 0.3125F, 0.578125F, 0.1875F, 0.03125F)
        }
    }

    /**
     * Fields are drawn left to right from pX with zero-padded digits: 4 for the year and 2 for
     * each other field, each followed by a separator glyph. The row is 19 cells × 0.0625 = 1.1875
     * units wide.
     */
    private fun drawYMD(pX : Float, pY : Float, inNo : Int) {
        val ns = 0.0625F
        val cs = 0.0625F
        val ys = 0.125F
        var pXX = pX
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][0].toLong(), 4); pXX += 4*ns
        mFontTexture.drawFont(pXX, pY, cs, ys, '['); pXX += cs
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][1].toLong(), 2); pXX += 2*ns
        mFontTexture.drawFont(pXX, pY, cs, ys, '['); pXX += cs
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][2].toLong(), 2); pXX += 2*ns
        mFontTexture.drawFont(pXX, pY, cs, ys, '-'); pXX += cs
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][3].toLong(), 2); pXX += 2*ns
        mFontTexture.drawFont(pXX, pY, cs, ys, ':'); pXX += cs
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][4].toLong(), 2); pXX += 2*ns
        mFontTexture.drawFont(pXX, pY, cs, ys, ':'); pXX += cs
        mFontTexture.drawLongDigit(pXX, pY, ns, ys, mSaveYMD[inNo][5].toLong(), 2)
    }

    private fun drawTex(inX : Float, inY : Float, inWidth : Float, inHeight : Float,
                        u : Float, v : Float, uw : Float, vh : Float) {
        drawTex(inX, inY, inWidth, inHeight, u, v, uw, vh, 1.0F, 1.0F, 1.0F, 1.0F)
    }

    private fun drawTex(inX : Float, inY : Float, inWidth : Float, inHeight : Float,
                        u : Float, v : Float, uw : Float, vh : Float,
                        red : Float, green : Float, blue : Float, alpha : Float) {
        var dU = u
        // When languageJapan is set, labels are taken 0.5 further right in the UI atlas; only
        // labels drawn through drawTex switch this way.
        if (CGlobal.languageJapan == true) {
            dU += 0.5F
        }
        mCom0Texture.drawTexture(inX, inY, inWidth, inHeight,
                dU, v, uw, vh, red, green, blue, alpha)

    }

    /**
     * Card at the current card size, with full brightness and opacity.
     */
    private fun drawCard(inCardIndex : Int, inX : Float, inY : Float) {
        drawCard(inCardIndex, inX, inY, mCardWidth, mCardHeight, 1.0F, 1.0F)
    }

    /**
     * Card at the current card size; begin multiplies RGB and half sets alpha.
     */
    private fun drawCard(inCardIndex : Int, inX : Float, inY : Float, begin: Float, half: Float) {
        drawCard(inCardIndex, inX, inY, mCardWidth, mCardHeight, begin, half)
    }

    /**
     * Maps a card index to an atlas region on one of the two card textures; begin multiplies RGB
     * and half sets alpha. An index with no branch draws nothing. getCardBackIndex supplies 14, 28
     * or 42 for card backs.
     */
    private fun drawCard(inCardIndex : Int, inX : Float, inY : Float, width: Float, height: Float, begin: Float, half: Float) {
        when (inCardIndex) {
            0 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.8125F, 0.65625F, 0.1875F, 0.28125F, begin, begin, begin, half)

            1 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.875F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            2 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.875F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            3 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.875F, 0.375F, 0.125F, 0.1875F, begin, begin, begin, half)
            4 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.875F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            5 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.875F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            6 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.0F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            7 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.125F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            8 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.25F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            9 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.375F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            10 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.5F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            11 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.0F, 0.0F, 0.1875F, 0.28125F, begin, begin, begin, half)
            12 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.1875F, 0.0F, 0.1875F, 0.28125F, begin, begin, begin, half)
            13 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.375F, 0.0F, 0.1875F, 0.28125F, begin, begin, begin, half)
            14 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.25F, 0.65625F, 0.1875F, 0.28125F, begin, begin, begin, half)
            15 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.625F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            16 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.75F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            17 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.875F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            18 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.0F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            19 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.125F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            20 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.25F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            21 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.375F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            22 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.5F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            23 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.625F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            24 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.75F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            25 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.5625F, 0.0F, 0.1875F, 0.28125F, begin, begin, begin, half)
            26 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.0F, 0.28125F, 0.1875F, 0.28125F, begin, begin, begin, half)
            27 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.1875F, 0.28125F, 0.1875F, 0.28125F, begin, begin, begin, half)
            28 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.4375F, 0.65625F, 0.1875F, 0.28125F, begin, begin, begin, half)
            29 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.875F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            30 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.0F, 0.375F, 0.125F, 0.1875F, begin, begin, begin, half)
            31 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.125F, 0.375F, 0.125F, 0.1875F, begin, begin, begin, half)
            32 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.75F, 0.0F, 0.125F, 0.1875F, begin, begin, begin, half)
            33 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.75F, 0.1875F, 0.125F, 0.1875F, begin, begin, begin, half)
            34 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.75F, 0.375F, 0.125F, 0.1875F, begin, begin, begin, half)
            35 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.75F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            36 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.75F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            37 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.625F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            38 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.0F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            39 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.375F, 0.28125F, 0.1875F, 0.28125F, begin, begin, begin, half)
            40 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.5625F, 0.28125F, 0.1875F, 0.28125F, begin, begin, begin, half)
            41 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.25F, 0.375F, 0.1875F, 0.28125F, begin, begin, begin, half)
            42 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.625F, 0.65625F, 0.1875F, 0.28125F, begin, begin, begin, half)
            43 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.125F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            44 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.25F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            45 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.375F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            46 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.5F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            47 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.625F, 0.5625F, 0.125F, 0.1875F, begin, begin, begin, half)
            48 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.0F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            49 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.125F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            50 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.25F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            51 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.375F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            52 -> mCard0Texture.drawTexture(inX, inY, width, height, 0.5F, 0.75F, 0.125F, 0.1875F, begin, begin, begin, half)
            53 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.4375F, 0.375F, 0.1875F, 0.28125F, begin, begin, begin, half)
            54 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.625F, 0.375F, 0.1875F, 0.28125F, begin, begin, begin, half)
            55 -> mCard1Texture.drawTexture(inX, inY, width, height, 0.8125F, 0.375F, 0.1875F, 0.28125F, begin, begin, begin, half)
        }

    }

    /**
     * Style 0 and style 1 each load two textures; any other value keeps the textures already
     * loaded.
     */
    private fun loadCardTexture(inNo : Int) {
        if (inNo == 0) {
            mCard0Texture.loadTexture(R.drawable.trump_simple0)
            mCard1Texture.loadTexture(R.drawable.trump_simple1)
        } else if (inNo == 1) {
            mCard0Texture.loadTexture(R.drawable.trump_simple_2020_0)
            mCard1Texture.loadTexture(R.drawable.trump_simple_2020_1)
        }

    }

    private fun loadBackTexture(inNo : Int) {
        when (inNo) {
            0 -> {mBackTexture.loadTexture(R.drawable.spz_back_blue)}
            1 -> {mBackTexture.loadTexture(R.drawable.spz_back_green)}
            2 -> {mBackTexture.loadTexture(R.drawable.spz_back_red)}
            3 -> {mBackTexture.loadTexture(R.drawable.spz_back_wood2)}
        }

    }

    /**
     * Local time via Calendar; MONTH counts from 0, hence the +1. An empty slot has timestamp 0,
     * which shows as the epoch's local date.
     */
    private fun setSaveYMD() {
        val calendar = Calendar.getInstance()
        for (i in 0..9) {
            calendar.timeInMillis = mSaveStats[i][0]
            mSaveYMD[i][0] = calendar.get(Calendar.YEAR)
            mSaveYMD[i][1] = calendar.get(Calendar.MONTH) + 1
            mSaveYMD[i][2] = calendar.get(Calendar.DAY_OF_MONTH)
            mSaveYMD[i][3] = calendar.get(Calendar.HOUR_OF_DAY)
            mSaveYMD[i][4] = calendar.get(Calendar.MINUTE)
            mSaveYMD[i][5] = calendar.get(Calendar.SECOND)
        }
    }

    /**
     * Full saturation and value. The hue is split into 60° sectors, with up as the rising fraction
     * × 255. Example: 90° gives sector 1 and up 127, so r = 128/255 ≈ 0.50, g = 1 and b = 0.
     */
    private fun changeHSVToRGB(inHue : Float) {
        var hue = inHue         // 色相

        // Wraps the hue into 0..360 by steps of 360.
        while (hue > 360F || hue < 0F) {
            if (hue >= 360F) {       // 色相の値が360以上360を引く
                hue -= 360F
            } else if (hue < 0F) {   // 色相の値が0以下360を足す
                hue += 360F
            }
        }

        // 60度ごとの区間と区間内の増分・減分
        val sector = hue / 60.0F
        val sectorNo = sector.toInt()
        val up = ((sector - sectorNo) * 255).toInt()
        val down = 255 - up

        var rd = 255
        var gr = 0
        var bl = down

        when (sectorNo) {
            0 -> {
                gr = up
                bl = 0
            }
            1 -> {
                rd = down
                gr = 255
                bl = 0
            }
            2 -> {
                rd = 0
                gr = 255
                bl = up
            }
            3 -> {
                rd = 0
                gr = down
                bl = 255
            }
            4 -> {
                rd = up
                bl = 255
            }
            5 -> {
                rd = 255
                gr = 0
                bl = down
            }
            else -> {
                rd = 0
                gr = 0
                bl = 0
            }
        }
        mTitleColorR = 1.0F * rd / 255.0F
        mTitleColorG = 1.0F * gr / 255.0F
        mTitleColorB = 1.0F * bl / 255.0F
    }

    /**
     * Missing keys read as 0, which leaves a zero row in the history; the date fields are rebuilt
     * after every read.
     */
    private fun readStatsData() {
        for (ii in 0..9) {
            mSaveStats[ii][0] = CUserAppData.readLong(String.format(UAD_SAVESTATS_YMD + "%d", ii), 0)
            mSaveStats[ii][1] = CUserAppData.readLong(String.format(UAD_SAVESTATS_SCORE + "%d", ii), 0)
            mSaveStats[ii][2] = CUserAppData.readLong(String.format(UAD_SAVESTATS_TIME + "%d", ii), 0)
        }
        setSaveYMD()
    }

    /**
     * Maps mCardBack 0, 1, 2 to drawCard indices 14, 28, 42.
     */
    private fun getCardBackIndex() : Int {
        val index = intArrayOf(14, 28, 42)
        return index[mCardBack]
    }

    /**
     * Rebuilds each card's touch rect [top, bottom, left, right] from its position. Cards not
     * placed here keep 999, so a touch can never reach them.
     */
    private fun setCardRect() {
        for (idx in 0 until mCCards.CARDS_MAX) {
            mCCards.mCCard[idx].top = 999.0F
            mCCards.mCCard[idx].bottom = 999.0F
            mCCards.mCCard[idx].left = 999.0F
            mCCards.mCCard[idx].right = 999.0F
        }

        // Only the first yama card in index order gets a rect, so the whole pile is one touch
        // target.
        for (idx in 0 until mCCards.CARDS_MAX) {
            if (mCCards.mCCard[idx].mPosition == mCCards.POSITION_YAMA) {
                mCCards.mCCard[idx].top = mYamaStartY + mCardHeightHalf
                mCCards.mCCard[idx].bottom = mCCards.mCCard[idx].top - mCardHeight
                mCCards.mCCard[idx].left = mYamaStartX - mCardWidthHalf
                mCCards.mCCard[idx].right = mCCards.mCCard[idx].left + mCardWidth
                break
            }
        }

        // Only each kumi's top card gets a rect, in a row in portrait and a column in landscape.
        for (ii in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
            val cardNo = mCCards.getLastCardNo(ii)
            if (cardNo != -1) {
                if (CGlobal.screenOrientationPortrait) {        // 縦
                    mCCards.mCCard[cardNo].top = mKumiStartY + mCardHeightHalf
                    mCCards.mCCard[cardNo].bottom = mCCards.mCCard[cardNo].top - mCardHeight
                    mCCards.mCCard[cardNo].left = mKumiStartX - mCardWidthHalf + (ii - mCCards.POSITION_KUMI_S) * (mCardWidth + mCardSpace)
                    mCCards.mCCard[cardNo].right = mCCards.mCCard[cardNo].left + mCardWidth
                } else {
                    mCCards.mCCard[cardNo].top = mKumiStartY + mCardHeightHalf - (ii - mCCards.POSITION_KUMI_S) * mCardHeight
                    mCCards.mCCard[cardNo].bottom = mCCards.mCCard[cardNo].top - mCardHeight
                    mCCards.mCCard[cardNo].left = mKumiStartX - mCardWidthHalf
                    mCCards.mCCard[cardNo].right = mCCards.mCCard[cardNo].left + mCardWidth
                }
            }
        }

        // Only the last open card is touchable, and it is offset by its draw rank like the
        // drawing.
        run {
            val ii = mCCards.POSITION_OPEN
            val cardNo = mCCards.getLastCardNo(ii)
            if (cardNo != -1) {
                mCCards.mCCard[cardNo].top = mOpenStartY + mCardHeightHalf
                mCCards.mCCard[cardNo].bottom = mCCards.mCCard[cardNo].top - mCardHeight
                mCCards.mCCard[cardNo].left = mOpenStartX - mCardWidthHalf + mCardWidthHalf * mCCards.mCCard[cardNo].mDrawRank
                mCCards.mCCard[cardNo].right = mCCards.mCCard[cardNo].left + mCardWidth
            }
        }

        // Above 14 cards the fan step shrinks for the first cards. Example: 18 cards with a 0.105
        // step give dY = 0.105 / 4 ≈ 0.026 for the first four cards (num 18..15), then the normal
        // step. With 15 cards no division happens.
        for (ii in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            val cardNo = mCCards.getFirstCardNo(ii)
            var num = mCCards.getPositionCnt(ii)
            var dY = mCardHeightAddOpen
            if (num >= 16) {
                dY /= num - 14
            }
            // カードNOを見て見える位置にセットする
            if (cardNo != -1) {
                var y = mBaStartY
                var no = cardNo
                while (true) {
                    val x = mBaStartX + (ii - mCCards.POSITION_BA_S) * (mCardWidth + mCardSpace)
                    mCCards.mCCard[no].top = y + mCardHeightHalf
                    mCCards.mCCard[no].left = x - mCardWidthHalf
                    mCCards.mCCard[no].right = mCCards.mCCard[no].left + mCardWidth
                    if (num > 14) {
                        // A card under others is touchable only in its visible strip; the chain's
                        // last card gets its full height.
                        mCCards.mCCard[no].bottom = mCCards.mCCard[no].top - dY
                        y -= dY
                    } else {
                        mCCards.mCCard[no].bottom = mCCards.mCCard[no].top - mCardHeightAddOpen
                        y -= mCardHeightAddOpen
                    }
                    if (mCCards.mCCard[no].mBackNo == -1) {
                        mCCards.mCCard[no].bottom = mCCards.mCCard[no].top - mCardHeight
                        break
                    }
                    no = mCCards.mCCard[no].mBackNo
                    num--
                }
            }
        }

        // Each ba drop rect is extended down to the bottom of its last card, so a drop anywhere on
        // the column lands there.
        for (ii in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            val cardNo = mCCards.getLastCardNo(ii)
            if (cardNo != -1) {
                mPositionRect[ii][1] = mCCards.mCCard[cardNo].bottom
            }
        }
    }

    /**
     * The undo log is cleared before initCard and readCards restore the stored deal, and the rects
     * come last because they follow positions.
     */
    private fun tryAgain() {
        changeScreenLayout()

        // セーブデータのアンドゥをクリア
        mCCards.undoDelete()

        // カードの初期化
        mCCards.initCard()

        // カードを読み込む
        mCCards.readCards()

        // クラスにセットされたカードの位置X,Y位置に移動させる
        setCardRect()
    }

    /**
     * Rebuilds the game from the stored deal by replaying the saved undo log, and returns the
     * score those moves earn. Each log step is one character in sz_undo_no and one in
     * sz_undo_position.
     */
    private fun cardsRestart(inOpenCardCnt : Int) : Int{
        var score = 0
        mCCards.initCard()
        mCCards.readCards()

        setCardRect()

        val undoCnt = mCCards.getUndoCnt()
        val undoNo = StringBuffer(CUserAppData.readString("sz_undo_no", ""))
        val undoPosition = StringBuffer(CUserAppData.readString("sz_undo_position", ""))
        for (idx in 0 until undoCnt) {
            var no : Int
            var position : Int
            var cardNo = undoNo[idx]
            var undoCardPosition = undoPosition[idx]
            // A character's index in the alphabet string is its number; a character not in it
            // gives -1, and an index of CARDS_MAX or more also becomes -1.
            no = "0abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(cardNo.toString())
            position = "0abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(undoCardPosition.toString())
            if (no >= mCCards.CARDS_MAX) no = -1
            if (position >= mCCards.CARDS_MAX) position = -1
            // Card -1 replays a recycle of the open pile to yama; position OPEN replays a draw
            // with the current open count. Anything else replays a move with the same scoring as
            // touchMain.
            if (no == -1) {
                no = mCCards.getFirstCardNo(mCCards.POSITION_OPEN)
                if (no != -1) {
                    mCCards.changePosition(no, mCCards.POSITION_YAMA)
                }
            } else if (position == mCCards.POSITION_OPEN) {
                mCCards.changePositionYamaToOpen(inOpenCardCnt)
            } else {
                val oldPosition = mCCards.mCCard[no].mPosition
                val newPosition = position
                mCCards.changePosition(no, newPosition)
                if (oldPosition >= mCCards.POSITION_BA_S && oldPosition <= mCCards.POSITION_BA_E) {
                    val cN = mCCards.getLastCardNo(oldPosition)
                    if (cN != -1) {
                        mCCards.mCCard[cN].mSide = 1
                        score += 5
                    }
                }
                if (newPosition >= mCCards.POSITION_KUMI_S && newPosition <= mCCards.POSITION_KUMI_E) {
                    score += 10
                }
                if (oldPosition == mCCards.POSITION_OPEN && newPosition >= mCCards.POSITION_BA_S && newPosition <= mCCards.POSITION_BA_E) {
                    score += 5
                }
            }
            // Rects are refreshed after each step, so every replayed move sees the layout left by
            // the previous one.
            setCardRect()
        }
        return score
    }

    /**
     * The first pass tests the point itself. The second tests a point one card height higher, so a
     * drop slightly below a rect still hits it. Example: a ba rect bottom at −0.5 with the touch
     * at −0.6 fails, then −0.6 + 0.42 = −0.18 hits. Returns -1 when nothing matches.
     */
    private fun getCollisionPositionNo(inX : Float, inY : Float) : Int {
        for (idx in 0 until mCCards.POSITION_MOVE){
            if (mPositionRect[idx][0] >= inY && mPositionRect[idx][1] <  inY &&
                mPositionRect[idx][2] <= inX && mPositionRect[idx][3] > inX) {
                return idx
            }
        }
        val inY2 = inY + mCardHeight
        for (idx in 0 until mCCards.POSITION_MOVE){
            if (mPositionRect[idx][0] >= inY2 && mPositionRect[idx][1] < inY2 &&
                    mPositionRect[idx][2] <= inX && mPositionRect[idx][3] > inX) {
                return idx
            }
        }
        return -1
    }

    private fun drawSoundSelect(inX : Float, inY : Float, inVolume : Float) {
        // スピーカー
        mCom0Texture.drawTexture(inX, inY,
            0.25F, 0.25F,
            0.5F, 0.234375F, 0.0625F, 0.0625F)

        // スピーカー隅
        mCom0Texture.drawTexture(inX + 0.5F, inY,
            0.25F, 0.25F,
            0.5625F, 0.234375F, 0.0625F, 0.0625F)

        // The bar is hidden at volume 0. Otherwise the UV slides 0.0625 per 0.2 of volume: 1.0
        // gives u 0.625 and 0.2 gives 0.875.
        if (inVolume > 0.1F) {
            // 音量バー
            mCom0Texture.drawTexture(inX + 0.25F, inY,
                0.25F, 0.25F,
                0.9375F - 5.0F * inVolume * 0.0625F, 0.234375F, 0.0625F, 0.0625F)
        }
    }

    /**
     * Passing 999 as x0 marks the auto-move as idle.
     */
    private fun initAutoMoveKumiXY(x0: Double, y0: Double, x1: Double, y1: Double) {
        mAutoMoveKumiXY[0] = x0
        mAutoMoveKumiXY[1] = y0
        mAutoMoveKumiXY[2] = x1
        mAutoMoveKumiXY[3] = y1
    }

    /**
     * Moves the card 0.3 units toward the target per frame; once within 0.3, it marks the move
     * idle and returns false so appDrawMain places the card. Example: from (0, 0) to (0.6, 0.8),
     * the steps are (0.18, 0.24) each, three of them, and the fourth call finds 0.1 left and
     * returns false.
     */
    private fun updateAutoMoveKumiXY() : Boolean {
        var ret = true
        val length = sqrt((mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0]) * (mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0]) + (mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]) * (mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]))
        if (length <= 0.3) {
            ret = false
            mAutoMoveKumiXY[0] = 999.0
        } else {
            // atan2 takes dx first, so the angle is measured from the +y axis; sin then gives the
            // x step and cos the y step.
            val degree = Math.toDegrees(atan2(mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0], mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]))
            val dx = 0.3 * sin(Math.toRadians(degree))
            val dy = 0.3 * cos(Math.toRadians(degree))
            mAutoMoveKumiXY[0] = mAutoMoveKumiXY[0] + dx
            mAutoMoveKumiXY[1] = mAutoMoveKumiXY[1] + dy
        }
        return ret
    }

    private fun appInit() {
    }

}
