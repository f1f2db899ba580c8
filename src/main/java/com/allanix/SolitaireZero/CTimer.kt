package com.allanix.SolitaireZero

class CTimer {

	//経過時間のカウンタ
	//これを使用する場合CGlobal.onPauseをチェックすることにより
	//プログラムをポーズしている間は経過時間カウントをストップしてくれる。
	var saveTime : Long = 0			//プログラムの経過時間
		private set

	init {
		initTimer ()
	}

	//経過時間をリセット
	fun initTimer () {
		saveTime = 0
	}

	//タイマーの経過保存をセット
	fun initTimer ( time:Long ) {
		saveTime = time
	}

	//経過時間の取得
	val elapsedTime: Long
		get() {
			// Every read adds frameTime, so read it once per frame or time counts double. While
			// paused it returns the saved total unchanged.
			val time: Long
			//タイマ経過時間更新(ポーズ中は計算しない)
			if ( CGlobal.onPause ) {
				time = saveTime
			} else {
				time = saveTime + CGlobal.frameTime
				saveTime = time
			}
			return time
		}
}
