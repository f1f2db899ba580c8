/*
 * Holds one OpenGL texture name and draws from it through CGraphic, either as a whole image or
 * sub-rectangle, or as a bitmap-font sheet. In font mode, numbers become strings and each
 * character is looked up as a cell of an 8-by-4 grid. The texture comes from an image resource via
 * loadTexture, or from text painted onto a square bitmap by loadStringLeft or loadStringCenter.
 * Each load frees the previous name first. The short overloads only fill in white and full alpha,
 * and loading and deleting call GLES20 directly, so they need the GL context current on the
 * calling thread.
 */
package com.allanix.SolitaireZero

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log

class CSprite {

	/**
	 * GL texture name passed to every draw call; 0 means nothing is loaded, which is what
	 * deleteTexture and the loaders test before freeing.
	 */
	private var mTexture = 0					//スプライトのテクスチャ管理番号

	//数字の表示
	fun drawLong ( x:Float, y:Float, width:Float, height:Float, num:Long, r:Float, g:Float, b:Float, a:Float ) {
		// Draws the decimal text left to right from x, one cell width apart; a negative number
		// starts with the '-' glyph.
		val s = num.toString ()
		var c = x
		for (i in s.indices) {
			drawFont ( c, y, width, height, s[i], r, g, b, a )
			c += width
		}
	}
	fun drawLong ( x:Float, y:Float, width:Float, height:Float, num:Long ) {
		drawLong ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawLong ( x:Float, y:Float, width:Float, height:Float, num:Long, a:Float ) {
		drawLong ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, a )
	}

	//数字の表示(中央寄せ)
	fun drawLongC ( x:Float, y:Float, width:Float, height:Float, num:Long, r:Float, g:Float, b:Float, a:Float ){
		val s = num.toString ()
		// Shifts the start so the middle glyph sits at x: 3 digits of width 20 at x=100 give c =
		// 100 - (30 - 10) = 80, so glyphs land at 80, 100 and 120.
		var c = x - (width * s.length / 2.0f - width / 2.0f )
		for (i in s.indices) {
			drawFont ( c, y, width, height, s[i], r, g, b, a )
			c += width
		}
	}
	fun drawLongC ( x:Float, y:Float, width:Float, height:Float, num:Long ) {
		drawLongC ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawLongC ( x:Float, y:Float, width:Float, height:Float, num:Long, a:Float ) {
		drawLongC ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, a )
	}

	//数字の表示(桁指定)
	fun drawLongDigit ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long, r:Float, g:Float, b:Float, a:Float ) {
		val s = num.toString ()
		var c = x
		val l = s.length.toLong ()
		// When the number has more digits than requested, nothing at all is drawn.
		if (digit - l < 0) return
		// Leading zeros fill the gap: num=42 with digit=5 draws 0, 0, 0, then 4 and 2.
		for (i in 0 until (digit - l)) {
			drawFont ( c, y, width, height, '0', r, g, b, a )
			c += width
		}
		var i:Long = 0
		while (i < l) {
			drawFont ( c, y, width, height, s[i.toInt ()], r, g, b, a )
			c += width
			i++
		}
	}
	fun drawLongDigit ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long ) {
		drawLongDigit ( x, y, width, height, num, digit, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawLongDigit ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long, a:Float ) {
		drawLongDigit ( x, y, width, height, num, digit, 1.0f, 1.0f, 1.0f, a )
	}

	//数字の表示(桁指定)(中央寄せ)
	fun drawLongDigitC ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long, r:Float, g:Float, b:Float, a:Float ) {
		// Centers on the padded width: digit=4 and width=10 start at x - (20 - 5) = x - 15, giving
		// glyphs at x-15, x-5, x+5 and x+15.
		drawLongDigit ( x - (width * digit / 2f - width / 2f ), y, width, height, num, digit, r, g, b, a )
	}
	fun drawLongDigitC ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long ) {
		drawLongDigitC ( x, y, width, height, num, digit, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawLongDigitC ( x:Float, y:Float, width:Float, height:Float, num:Long, digit:Long, a:Float ) {
		drawLongDigitC ( x, y, width, height, num, digit, 1.0f, 1.0f, 1.0f, a )
	}

	//数字の表示
	fun drawFloat ( x:Float, y:Float, width:Float, height:Float, num:Float, r:Float, g:Float, b:Float, a:Float ) {
		// Uses Kotlin's Float text, so whole values keep a trailing ".0", as in 2.0f drawing
		// "2.0".
		val s = num.toString ()
		var c = x
		for (i in s.indices) {
			drawFont ( c, y, width, height, s[i], r, g, b, a )
			c += width
		}
	}
	fun drawFloat ( x:Float, y:Float, width:Float, height:Float, num:Float ) {
		drawFloat ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawFloat ( x:Float, y:Float, width:Float, height:Float, num:Float, a:Float ) {
		drawFloat ( x, y, width, height, num, 1.0f, 1.0f, 1.0f, a )
	}

	//フォントの表示
	fun drawFont ( x:Float, y:Float, width:Float, height:Float, number:Int, r:Float, g:Float, b:Float, a:Float ) {
		// Only 0 to 9 draw anything; any other value falls into the empty branch.
		when (number) {
			0 ->
			    drawFont ( x, y, width, height, '0', r, g, b, a )
			1 ->
			    drawFont ( x, y, width, height, '1', r, g, b, a )
			2 ->
			    drawFont ( x, y, width, height, '2', r, g, b, a )
			3 ->
			    drawFont ( x, y, width, height, '3', r, g, b, a )
			4 ->
			    drawFont ( x, y, width, height, '4', r, g, b, a )
			5 ->
			    drawFont ( x, y, width, height, '5', r, g, b, a )
			6 ->
			    drawFont ( x, y, width, height, '6', r, g, b, a )
			7 ->
			    drawFont ( x, y, width, height, '7', r, g, b, a )
			8 ->
			    drawFont ( x, y, width, height, '8', r, g, b, a )
			9 ->
			    drawFont ( x, y, width, height, '9', r, g, b, a )
			else -> {
			}
		}
	}
	fun drawFont ( x:Float, y:Float, width:Float, height:Float, number:Int ) {
		drawFont ( x, y, width, height, number, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawFont ( x:Float, y:Float, width:Float, height:Float, number:Int, a:Float ) {
		drawFont ( x, y, width, height, number, 1.0f, 1.0f, 1.0f, a )
	}
	fun drawFont ( x:Float, y:Float, width:Float, height:Float, number:Char, r:Float, g:Float, b:Float, a:Float ) {
		// u and v pick the corner of the glyph cell; every cell is 0.125 wide and 0.25 high,
		// matching the sizes passed to CGraphic.drawTexture below.
		val u:Float
		val v:Float
		when (number) {
			'c' -> {
				u = 0.000f
				v = 0.750f
			}
			'?' -> {
				u = 0.250f
				v = 0.750f
			}
			'+' -> {
				u = 0.000f
				v = 0.500f
			}
			'-' -> {
				u = 0.125f
				v = 0.500f
			}
			'*' -> {
				u = 0.250f
				v = 0.500f
			}
			'/' -> {
				u = 0.375f
				v = 0.500f
			}
			'%' -> {
				u = 0.500f
				v = 0.500f
			}
			'(' -> {
				u = 0.250f
				v = 0.250f
			}
			')' -> {
				u = 0.375f
				v = 0.250f
			}
			'=' -> {
				u = 0.500f
				v = 0.250f
			}
			'.' -> {
				u = 0.625f
				v = 0.250f
			}
			',' -> {
				u = 0.750f
				v = 0.250f
			}

			//数字
			'0' -> {
				// Digits 0 to 7 fill the first row left to right, and 8 and 9 continue at the
				// start of the second row.
				u = 0.000f
				v = 0.000f
			}
			'1' -> {
				u = 0.125f
				v = 0.000f
			}
			'2' -> {
				u = 0.250f
				v = 0.000f
			}
			'3' -> {
				u = 0.375f
				v = 0.000f
			}
			'4' -> {
				u = 0.500f
				v = 0.000f
			}
			'5' -> {
				u = 0.625f
				v = 0.000f
			}
			'6' -> {
				u = 0.750f
				v = 0.000f
			}
			'7' -> {
				u = 0.875f
				v = 0.000f
			}
			'8' -> {
				u = 0.000f
				v = 0.250f
			}
			'9' -> {
				u = 0.125f
				v = 0.250f
			}
			':' -> {
				u = 0.500f
				v = 0.750f
			}
			'[' -> {
				u = 0.375f
				v = 0.750f
			}
			'e' -> {
				u = 0.125f
				v = 0.750f
			}
			else -> {
				// Any character without a case, including letters other than 'c' and 'e', draws
				// the same cell as '0'.
				u = 0.0f
				v = 0.0f
			}
		}
		CGraphic.drawTexture ( mTexture, x, y, width, height, u, v, 0.125f, 0.250f, r, g, b, a )
	}
	fun drawFont(x:Float, y:Float, width:Float, height:Float, number:Char ) {
		drawFont ( x, y, width, height, number, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawFont ( x:Float, y:Float, width:Float, height:Float, number:Char, a:Float ) {
		drawFont ( x, y, width, height, number, 1.0f, 1.0f, 1.0f, a )
	}

    //読み込んだテクスチャの描画
    fun drawTexture ( x:Float, y:Float, w:Float, h:Float, u:Float, v:Float, uw:Float, vh:Float, r:Float, g:Float, b:Float, a:Float ) {
        CGraphic.drawTexture ( mTexture, x, y, w, h, u, v, uw, vh, r, g, b, a )
    }
	fun drawTexture ( x:Float, y:Float, w:Float, h:Float, u:Float, v:Float, uw:Float, vh:Float ) {
		CGraphic.drawTexture ( mTexture, x, y, w, h, u, v, uw, vh, 1.0f, 1.0f, 1.0f, 1.0f )
	}
	fun drawTexture ( x:Float, y:Float, w:Float, h:Float, u:Float, v:Float, uw:Float, vh:Float, a:Float ) {
		CGraphic.drawTexture ( mTexture, x, y, w, h, u, v, uw, vh, 1.0f, 1.0f, 1.0f, a )
	}

	//画像の読み込み
	fun loadTexture ( resId:Int ) {
		// Frees the old name before loading; CGlobal.mainActivity must already be set or the !!
		// throws.
		if (mTexture != 0) deleteTexture ()
		mTexture = CGraphic.loadTexture ( CGlobal.mainActivity!!.resources, resId )
		// A zero name from CGraphic.loadTexture is only logged, so mTexture stays 0.
		if (mTexture == 0) {
			Log.e ( javaClass.toString(), "load texture error!" )
		}
	}

	//画像の削除
	fun deleteTexture () {
		if (mTexture != 0) {
			val textures = IntArray ( 1 )
			textures[0] = mTexture
			GLES20.glDeleteTextures ( 1, textures, 0 )
			// Resetting to 0 turns a second call into a no-op.
			mTexture = 0
		}
	}

	//線の描画(テクスチャ使用)
	fun drawLine ( x0:Float, y0:Float, x1:Float, y1:Float, w:Float, r:Float, g:Float, b:Float, a:Float ) {
        CGraphic.drawLine ( mTexture, x0, y0, x1, y1, w, r, g, b, a )
    }

    //点の描画(テクスチャ使用)
    fun drawPoint ( x:Float, y:Float, w:Float, r:Float, g:Float, b:Float, a:Float ) {
        CGraphic.drawPoint ( mTexture, x, y, w, r, g, b, a )
    }

    //文字入りテクスチャを作成(左寄せ)
    fun loadStringLeft ( string:String, width:Int, fontSize:Int ) {
		loadStringSub ( string, width, fontSize, true )
    }

	//文字入りテクスチャを作成(中央寄せ)
	fun loadStringCenter ( string:String, width:Int, fontSize:Int ) {
		loadStringSub ( string, width, fontSize, false )
	}

    private fun loadStringSub ( _text:String, iMaxSize:Int, fontSize:Int, left:Boolean ) {

    	deleteTexture ()										//古いテクスチャを削除

		// The canvas is square, iMaxSize pixels on each side, so the width argument also sets the
		// height, and lines drawn below it fall outside the bitmap.
		val bitmap = Bitmap.createBitmap ( iMaxSize, iMaxSize, Bitmap.Config.ARGB_8888 )
		val canvas = Canvas ( bitmap )							//Canvasのインスタンス化

		val paint = Paint ()

		//行の高さがfontSizeに達する直前のテキストサイズを求める
		var textSize = 10
		// Searches upward from 10 for the first text size whose line spacing from
		// getFontMetrics(null) reaches fontSize, then steps back one so each line fits in fontSize
		// pixels. If fontSize is 10 or less the loop never runs and the size becomes 9; if no size
		// reaches it, the size becomes fontSize - 1.
		var i = textSize
		while (i < fontSize) {
			paint.textSize = i.toFloat()
			val metrics = paint.getFontMetrics(null)
			if (metrics >= fontSize) break
			i++
		}
		textSize = i - 1
		if (textSize < 0) textSize = 10
		paint.textSize = textSize.toFloat()						//テキストのサイズ
		paint.color = 0xFFFFFFFF.toInt()						//文字の色
		paint.isAntiAlias = true								//アンチエイリアスでキレイに

		val metrics = paint.fontMetrics							//テキストの大きさ

		// The first baseline sits at the ascent's magnitude so the first line's glyph tops start
		// at row 0.
		var y = Math.abs ( metrics.ascent )						//ビットマップの描画位置をセット
		val buf = StringBuffer ( _text )						//"&"区切り用に文字列をバッファ化

		while (true) {

			if (buf.length == 0) break							//文字列の長さが0になったら抜ける

			var ch_t:Char
			val string = StringBuffer ()						//次の"&"区切りの文字列をセットする

			// Moves characters from buf into string up to the next '&', consuming the '&'; "AB&CD"
			// yields the lines "AB" and "CD", and "A&&B" yields "A", an empty line, then "B".
			while (true) {
				if (buf.length == 0) break						//文字列の長さが0になったら抜ける
				ch_t = buf[0]									//文字列の一文字をチェック
				if (ch_t != '&') string.append ( buf[0] )		//"&"以外なら追加する
				buf.delete ( 0, 1 )								//次の文字へ
				if (ch_t == '&') break							//"&"に到達したら文字列を出力する
				if (buf.length == 0) break						//最後の文字まで到達したら文字列を出力する
			}

			//中央寄せ処理
			if (left) {
				canvas.drawText(string.toString(), 0f, y, paint)
			} else {
				// Centering uses the measured pixel width: a 60-pixel line on a 256 canvas starts
				// at x = (256 - 60) / 2 = 98.
				val pos = paint.measureText(string.toString())
				canvas.drawText(string.toString(), (iMaxSize - pos) / 2, y, paint)
			}

			// Lines advance by exactly fontSize, which the size search above keeps at or above the
			// font's own spacing.
			y += fontSize.toFloat()								//描画位置を変更する
		}

		val textures = IntArray ( 1 )							//テクスチャを格納する為のバッファ
		GLES20.glGenTextures ( 1, textures, 0 )					//テクスチャを生成する
		GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, textures [0] )		//テクスチャをOpenGLにバインドする
		// Uploads with the format taken from the bitmap; GL keeps its own copy of the pixels, so
		// the Bitmap can be recycled afterwards.
		GLUtils.texImage2D ( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 )
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat() )
		GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat() )
		bitmap.recycle ()										//ビットマップを開放する
		mTexture = textures [0]

	}
}
