/*
 * Hosts the game's GL surface view beside a WebView overlay and an ad manager, and fills the
 * shared CGlobal fields at creation. onCreate must finish before any other method runs, because
 * the lateinit fields are assigned there. Resume and pause events are passed on to both the GL
 * view and the ad manager. showWebViewCloseButton asks the ad manager which full-screen ad to run,
 * then either loads a page into the overlay or shows an interstitial. hideWebViewCloseButton hides
 * the overlay and shows the banner again.
 */
package com.allanix.SolitaireZero

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import java.util.Locale

class MainActivity : Activity() {

  companion object {
    const val MARKET_URL = "market://details?id=com.allanix.SolitaireZero"
    const val MYAD_J_URL = "https://apps.example/myad/aj-myad.html"
    const val MYAD_E_URL = "https://apps.example/myad/ae-myad.html"
  }

  /**
   * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var mAdManager: AdManager
	private lateinit var glSurfaceView: GLSurfaceView
	private lateinit var mWebView: WebView

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
		// The platform requires window features to be requested before setContentView, or it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
    volumeControlStream = AudioManager.STREAM_MUSIC
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    window.setFormat(PixelFormat.RGBA_8888)

    // グローバル変数初期化
    CGlobal.mainActivity = this
    // Stored as epoch milliseconds once per activity creation, so a recreated activity resets this
    // base.
    CGlobal.baseTime = System.currentTimeMillis()
    CGlobal.frameTime = 0L
    CGlobal.onPause = false
    // Orientation is read once here and is not refreshed on later configuration changes.
    CGlobal.screenOrientationPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    CGlobal.languageJapan = Locale.getDefault().language == "ja"

		setContentView(R.layout.activity_main)

    mAdManager = AdManager()
    glSurfaceView = findViewById(R.id.MyGLSurfaceViewMain)

    // 広告、レビュー開始
    mAdManager.startAdnet()
    CStarReview(MARKET_URL)

		// webview
		mWebView = findViewById(R.id.webview)
		mWebView.settings.javaScriptEnabled = true
		mWebView.setBackgroundColor(Color.BLACK)
		val closeButton = findViewById<View>(R.id.closebutton)
		// This call comes after mAdManager is built, because hiding the overlay also un-hides the
		// banner.
		closeButton.setOnClickListener { hideWebViewCloseButton() }
		hideWebViewCloseButton()

    // 描画設定
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // On API 30 and up, content draws behind the system bars, so the close button is pushed
      // below the status bar later.
      window.statusBarColor = Color.TRANSPARENT
      window.navigationBarColor = Color.TRANSPARENT
      window.setDecorFitsSystemWindows(false)
    }
  }

  override fun onResume() {
    super.onResume()
    glSurfaceView.onResume()
    mAdManager.onResume()
  }

  override fun onPause() {
    super.onPause()
    glSurfaceView.onPause()
    mAdManager.onPause()
  }

  override fun onDestroy() {
    // The ad manager is released first, then the WebView is emptied, detached and destroyed, all
    // before super.onDestroy.
    mAdManager.onDestroy()
		mWebView.removeAllViews()
		mWebView.stopLoading()
		mWebView.webChromeClient = null
		unregisterForContextMenu(mWebView)
		mWebView.destroy()
    super.onDestroy()
  }

	fun showWebViewCloseButton() {
		// With ads disabled, nothing changes: the overlay stays hidden and the banner keeps its
		// state.
		if (!mAdManager.mAdEnabled)
			return

		// 広告
		val adRunTable = mAdManager.getFullAdRunTable()
		// Any value other than the two AD_FULL constants falls through both branches and does
		// nothing.
		if (adRunTable == AD_FULL_MYAD)
		{
			// MYAD
			if (CGlobal.languageJapan)
			{
				mWebView.loadUrl(MYAD_J_URL)
			}
			else
			{
				mWebView.loadUrl(MYAD_E_URL)
			}

			// 閉じるボタンを表示する
			var barHeight = 0
			// Below API 30 barHeight stays 0, so the button keeps a zero top margin, matching the
			// layout that is not drawn behind bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// Android11
				barHeight = CGlobal.mainActivity!!.windowManager.currentWindowMetrics.windowInsets
					.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top
			}

			val closeButton = findViewById<Button>(R.id.closebutton)
			val layoutParams =  closeButton.layoutParams as ViewGroup.MarginLayoutParams
			// Only the top margin is replaced, for example a 24-pixel status bar gives a top
			// margin of 24.
			layoutParams.setMargins(layoutParams.leftMargin, barHeight, layoutParams.rightMargin, layoutParams.bottomMargin)
			closeButton.layoutParams = layoutParams

			val webViewAll = findViewById<View>(R.id.webview_all)
			webViewAll.visibility = View.VISIBLE

			// バナー広告を非表示にする
			mAdManager.setHideBanner(true)
		}
		else if (adRunTable == AD_FULL_ITAD)
		{
			// ITAD
			mAdManager.drawInterstitial()
		}
	}

	/**
	 * This leaves the page loaded in the WebView and only makes the overlay GONE, so it takes no
	 * layout space.
	 */
	private fun hideWebViewCloseButton()
	{
		val webViewAll = findViewById<View>(R.id.webview_all)
		webViewAll.visibility = View.GONE
		mAdManager.setHideBanner(false)
	}

  /**
   * Forwards straight to the ad manager without checking whether ads are enabled.
   */
  fun setBannerXY(x: Int, y: Int) {
    mAdManager.setXY(x, y)
  }

	fun setHideBanner(hide: Boolean)
	{
		mAdManager.setHideBanner(hide)
	}
}
