package com.allanix.SolitaireZero

import android.media.AudioAttributes
import android.media.SoundPool

/**
 * Card sounds through SoundPool. Sounds are kept under the caller's own numbers; onPause releases
 * the pool and onResume makes a new one, after which the sounds are loaded again.
 */
class CSound {

	private var mSoundPool : SoundPool? = null
	private val mSoundId = HashMap<Int, Int>()		//呼び出し側の番号 -> SoundPoolのID
	private var mVolume = 1.0F

	//サウンドの読み込み
	fun load ( no:Int, resId:Int ) {
		val pool = mSoundPool ?: return
		mSoundId[no] = pool.load ( CGlobal.mainActivity!!, resId, 1 )
	}

	//サウンドの再生(最後に設定した音量)
	fun play ( no:Int ) {
		val id = mSoundId[no] ?: return
		mSoundPool?.play ( id, mVolume, mVolume, 1, 0, 1.0F )
	}

	//音量 0..1
	fun volume ( v:Float ) {
		mVolume = v
	}

	fun onPause () {
		mSoundPool?.release ()
		mSoundPool = null
		mSoundId.clear ()
	}

	fun onResume () {
		if (mSoundPool != null) return
		val attributes = AudioAttributes.Builder ()
			.setUsage ( AudioAttributes.USAGE_GAME )
			.setContentType ( AudioAttributes.CONTENT_TYPE_SONIFICATION )
			.build ()
		mSoundPool = SoundPool.Builder ().setMaxStreams ( 4 ).setAudioAttributes ( attributes ).build ()
	}
}
