package com.allanix.SolitaireZero

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent

class MyGLSurfaceView : GLSurfaceView {

  private val renderer: MyGLRenderer

  constructor(context: Context) : super(context) {
    // Both EGL settings must be made before setRenderer, because GLSurfaceView throws if they are
    // changed afterwards.
    setEGLContextClientVersion(2)
    // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil. This
    // matches the RGBA_8888 window format.
    setEGLConfigChooser(8, 8, 8, 8, 16, 0)
    isFocusable = true
    renderer = MyGLRenderer()

    // Set the Renderer for drawing on the GLSurfaceView
    setRenderer(renderer)
  }
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    setEGLContextClientVersion(2)
    setEGLConfigChooser(8, 8, 8, 8, 16, 0)
    isFocusable = true
    renderer = MyGLRenderer()

    // Set the Renderer for drawing on the GLSurfaceView
    setRenderer(renderer)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The super result is ignored. Returning true keeps delivering the rest of each gesture here.
    super.onTouchEvent(event)

    if (event.action == MotionEvent.ACTION_UP) {
      performClick()
    }

    val x = event.x
    val y = event.y
    // The masked action drops the pointer index, so multi-touch down and up events keep their base
    // codes.
    val action = event.actionMasked
    renderer.touched(action, x, y)

    return true
  }

  override fun performClick(): Boolean {
    // Calls the super implementation, which generates an AccessibilityEvent
    // and calls the onClick() listener on the view, if any
    super.performClick()

    return true
  }

  public override fun onResume() {
    super.onResume()
    renderer.onResume()
  }

  public override fun onPause() {
    super.onPause()
    renderer.onPause()
  }
}
