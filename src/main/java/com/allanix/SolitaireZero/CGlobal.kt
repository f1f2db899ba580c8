package com.allanix.SolitaireZero

import java.util.Random

/**
 * Globals that MainActivity fills and every class reads.
 */
object CGlobal {
	var mainActivity : MainActivity? = null		//起動中のアクティビティ

	//フレーム時間(ミリ秒) MyGLRenderer.onDrawFrameが更新する
	var baseTime : Long = 0L
	var frameTime : Long = 0L
	var onPause = false

	var screenOrientationPortrait = true		//縦画面か
	var languageJapan = false					//日本語か

	val rand = Random()							//ゲーム全体で使う乱数
}
