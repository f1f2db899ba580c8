/*
 * Counts each construction as one play in the stored playcount. On the 16th, 26th and 36th play it
 * shows a rating dialog whose OK button opens marketAdr through a view intent. Cancel leaves the
 * count running toward the next threshold.
 */
package com.allanix.SolitaireZero

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

class CStarReview ( marketAdr:String ) {

	init {

		//レビューを表示する回数
		val counts = intArrayOf(16, 26, 36 )

		//プレイ回数を取得、カウントアップする
		var count = CUserAppData.readInt("playcount", 0)
		// The count is saved only up to 36, and OK stores 40, so after either no threshold ever
		// matches again.
		count++
		if (count <= counts[2]) CUserAppData.writeInt("playcount", count)

		//設定回数に達していたらレビューを表示する
		for(i in 0 until 3 ) {
			if(count == counts[i]){
				val cr = System.getProperty("line.separator")
				val builder = AlertDialog.Builder( CGlobal.mainActivity!! )
				builder.setTitle(CGlobal.mainActivity!!.getString(R.string.app_name))
				if ( CGlobal.languageJapan ) {
					builder.setMessage("利用して頂きありがとうございます。" +
							cr + "気に入って頂けたなら評価をお願いします。" +
							cr + " " + cr + " ")
				} else {
					builder.setMessage ( "Thank you for always available" +
							cr + "Please Star Ratings" +
							cr + " " + cr + " ")
				}

				builder.setPositiveButton("Ok" ) { _, _ ->
					CUserAppData.writeInt ( "playcount", 40 )
					val uri = Uri.parse(marketAdr)
					val intent = Intent(Intent.ACTION_VIEW, uri)
					CGlobal.mainActivity!!.startActivity(intent)
				}

				builder.setNegativeButton("Cancel" ) { _, _ -> }

				val alertDialog = builder.create()
				alertDialog.show()
			}
		}
	}
}
