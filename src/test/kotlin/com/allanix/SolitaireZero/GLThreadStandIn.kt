package com.allanix.SolitaireZero

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for GLSurfaceView's GL thread, which never gets a surface under Robolectric. It does
 * that thread's part and no more: it hands the game view's own renderer onSurfaceCreated once,
 * onSurfaceChanged with the screen size and onDrawFrame for each frame. Touches go through the
 * view's own onTouchEvent, in pixels, with a frame after each, since the renderer keeps one touch
 * a frame.
 */
class GLThreadStandIn(activity: MainActivity, width: Int = 480, height: Int = 800) {
    val view: MyGLSurfaceView = activity.findViewById(R.id.MyGLSurfaceViewMain)
    val renderer = MyGLSurfaceView::class.java.getDeclaredField("renderer")
        .apply { isAccessible = true }.get(view) as MyGLRenderer
    // GL10 and EGLConfig are only handed through: GLES20 is what the renderer calls.
    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
    var width = width
        private set
    var height = height
        private set

    init {
        renderer.onSurfaceCreated(gl, object : EGLConfig() {})
        resize(width, height)
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        renderer.onSurfaceChanged(gl, width, height)
        idle()
    }

    fun frames(count: Int = 1) {
        repeat(count) {
            renderer.onDrawFrame(gl)
            idle()
        }
    }

    fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        frames()
    }

    /** Press and release at a point given in the renderer's GL units. */
    fun tap(glX: Float, glY: Float) = drag(glX, glY, glX, glY)

    fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(MotionEvent.ACTION_DOWN, pixelX(fromX), pixelY(fromY))
        touch(MotionEvent.ACTION_MOVE, pixelX(toX), pixelY(toY))
        touch(MotionEvent.ACTION_UP, pixelX(toX), pixelY(toY))
    }

    // The inverse of MyGLRenderer.touched
    fun pixelX(glX: Float) = (glX + CGraphic.screenGLWidth - CGraphic.screenGLWidth0) * width / CGraphic.screenGLWidth
    fun pixelY(glY: Float) = (CGraphic.screenGLHeight0 - glY) * height / CGraphic.screenGLHeight

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
