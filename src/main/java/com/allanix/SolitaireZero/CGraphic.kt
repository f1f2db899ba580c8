/*
 * Draws textured, colour-tinted quads through a single GLES 2.0 shader program. initGlTexture2D
 * compiles and links the program and caches its attribute and uniform locations, so it must run on
 * each new GL context before shaderEnableTexture2D binds that program for drawing. drawTexture,
 * drawLine and drawPoint each fill four corners through setCorner, which turns GL units into clip
 * space using the screen fields. drawQuad then copies those corners into direct buffers and draws
 * them as one triangle strip. Every draw reuses the same corner arrays and buffers, so draws must
 * run one at a time on the GL thread, after the screen fields are set.
 */
package com.allanix.SolitaireZero

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.sqrt

/**
 * GLES 2.0 drawing of textured quads in GL units. The screen spans x from screenGLWidth0 -
 * screenGLWidth to screenGLWidth0 and y from screenGLHeight0 - screenGLHeight to screenGLHeight0;
 * MyGLRenderer.onSurfaceChanged sets these.
 */
object CGraphic {

	var screenGLWidth = 0F
	var screenGLHeight = 0F
	/**
	 * Half sizes are the divisors in setCorner. With screenGLWidth 2 and screenGLWidth0 1, the
	 * half width is 1, and x = 0 lands at clip 0, the middle of the screen.
	 */
	var screenGLWidthHalf = 0F
	var screenGLHeightHalf = 0F
	var screenGLWidth0 = 0F				//右端のX
	var screenGLHeight0 = 0F			//上端のY

	/**
	 * The position goes out unchanged as clip space, so every transform is done on the CPU in
	 * setCorner.
	 */
	private const val VERTEX_SHADER =
		"attribute vec2 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n"
	/**
	 * The texel is multiplied by uColor, so r, g, b and a tint and fade each draw, and 1, 1, 1, 1
	 * leaves the texture as it is.
	 */
	private const val FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"uniform sampler2D uTexture;\n" +
		"uniform vec4 uColor;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;\n" +
		"}\n"

	/**
	 * These are 0 until initGlTexture2D runs. They belong to one GL context and must be fetched
	 * again for a new one.
	 */
	private var mProgram = 0
	private var mPositionHandle = 0
	private var mTexCoordHandle = 0
	private var mColorHandle = 0
	private var mTextureHandle = 0

	/**
	 * Four corners as x, y pairs in the order top-left, bottom-left, top-right, bottom-right,
	 * which GL_TRIANGLE_STRIP turns into triangles 0-1-2 and 1-2-3.
	 */
	private val mPosition = FloatArray ( 8 )
	private val mTexCoord = FloatArray ( 8 )
	private val mPositionBuffer = newFloatBuffer ()
	private val mTexCoordBuffer = newFloatBuffer ()

	/**
	 * 8 floats of 4 bytes each. The buffer is direct and in native order because GL reads it
	 * outside the Java heap.
	 */
	private fun newFloatBuffer () : FloatBuffer =
		ByteBuffer.allocateDirect ( 8 * 4 ).order ( ByteOrder.nativeOrder () ).asFloatBuffer ()

	//テクスチャ用シェーダーの作成(GLコンテキスト作成毎)
	fun initGlTexture2D () {
		val vertexShader = loadShader ( GLES20.GL_VERTEX_SHADER, VERTEX_SHADER )
		val fragmentShader = loadShader ( GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER )
		mProgram = GLES20.glCreateProgram ()
		GLES20.glAttachShader ( mProgram, vertexShader )
		GLES20.glAttachShader ( mProgram, fragmentShader )
		GLES20.glLinkProgram ( mProgram )
		val status = IntArray ( 1 )
		GLES20.glGetProgramiv ( mProgram, GLES20.GL_LINK_STATUS, status, 0 )
		// A failed link is only logged, and the location lookups below still run on the program.
		if (status[0] == 0) {
			Log.e ( javaClass.toString (), "link error: " + GLES20.glGetProgramInfoLog ( mProgram ) )
		}
		// The names here must match those declared in VERTEX_SHADER and FRAGMENT_SHADER.
		mPositionHandle = GLES20.glGetAttribLocation ( mProgram, "aPosition" )
		mTexCoordHandle = GLES20.glGetAttribLocation ( mProgram, "aTexCoord" )
		mColorHandle = GLES20.glGetUniformLocation ( mProgram, "uColor" )
		mTextureHandle = GLES20.glGetUniformLocation ( mProgram, "uTexture" )
	}

	/**
	 * Returns the shader name even when compiling failed, after logging the error.
	 */
	private fun loadShader ( type:Int, source:String ) : Int {
		val shader = GLES20.glCreateShader ( type )
		GLES20.glShaderSource ( shader, source )
		GLES20.glCompileShader ( shader )
		val status = IntArray ( 1 )
		GLES20.glGetShaderiv ( shader, GLES20.GL_COMPILE_STATUS, status, 0 )
		if (status[0] == 0) {
			Log.e ( javaClass.toString (), "shader error: " + GLES20.glGetShaderInfoLog ( shader ) )
		}
		return shader
	}

	//テクスチャ用シェーダーを使用する
	fun shaderEnableTexture2D () {
		GLES20.glUseProgram ( mProgram )
		// Unit 0 and the sampler value 0 must agree: drawQuad binds each texture to the active
		// unit, which this sets to unit 0.
		GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 )
		GLES20.glUniform1i ( mTextureHandle, 0 )
		GLES20.glEnableVertexAttribArray ( mPositionHandle )
		GLES20.glEnableVertexAttribArray ( mTexCoordHandle )
	}

	//画像リソースをテクスチャにする 失敗時は0
	fun loadTexture ( resources:Resources, resId:Int ) : Int {
		val options = BitmapFactory.Options ()
		// Without this, Android would scale the bitmap to the screen density instead of keeping
		// the resource's own pixel size.
		options.inScaled = false
		// If decoding fails, 0 is returned before any GL texture is created.
		val bitmap = BitmapFactory.decodeResource ( resources, resId, options ) ?: return 0
		val textures = IntArray ( 1 )
		GLES20.glGenTextures ( 1, textures, 0 )
		GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, textures[0] )
		GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR )
		GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR )
		// GLES 2.0 only samples non-power-of-two textures with clamp-to-edge and without mipmaps,
		// and clamping also keeps linear filtering from blending in the opposite edge.
		GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE )
		GLES20.glTexParameteri ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE )
		GLUtils.texImage2D ( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 )
		// GL keeps its own copy after texImage2D, so the bitmap can be freed here.
		bitmap.recycle ()
		return textures[0]
	}

	//(x, y)を中心にw*hの矩形へテクスチャの(u, v)からuw*vhの範囲を描画する(vは画像の下向き)
	fun drawTexture ( texture:Int, x:Float, y:Float, w:Float, h:Float, u:Float, v:Float, uw:Float, vh:Float, r:Float, g:Float, b:Float, a:Float ) {
		// Example: x 0, y 0, w 2, h 1 gives left -1, right 1, top 0.5 and bottom -0.5.
		val left = x - w / 2.0F
		val right = x + w / 2.0F
		val top = y + h / 2.0F
		val bottom = y - h / 2.0F
		setCorner ( 0, left, top, u, v )
		setCorner ( 1, left, bottom, u, v + vh )
		setCorner ( 2, right, top, u + uw, v )
		setCorner ( 3, right, bottom, u + uw, v + vh )
		drawQuad ( texture, r, g, b, a )
	}

	//(x0, y0)から(x1, y1)へ幅wの線
	fun drawLine ( texture:Int, x0:Float, y0:Float, x1:Float, y1:Float, w:Float, r:Float, g:Float, b:Float, a:Float ) {
		// Example: from (0, 0) to (2, 0) with w 0.5 gives length 2, nx 0 and ny 0.25, which makes
		// a strip from y -0.25 to y 0.25.
		val length = sqrt ( (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) )
		// Half the width, across the line
		val nx = -(y1 - y0) / length * w / 2.0F
		val ny = (x1 - x0) / length * w / 2.0F
		// The whole texture, 0 to 1, is stretched along the line.
		setCorner ( 0, x0 + nx, y0 + ny, 0.0F, 0.0F )
		setCorner ( 1, x0 - nx, y0 - ny, 0.0F, 1.0F )
		setCorner ( 2, x1 + nx, y1 + ny, 1.0F, 0.0F )
		setCorner ( 3, x1 - nx, y1 - ny, 1.0F, 1.0F )
		drawQuad ( texture, r, g, b, a )
	}

	//(x, y)を中心に一辺wの点
	fun drawPoint ( texture:Int, x:Float, y:Float, w:Float, r:Float, g:Float, b:Float, a:Float ) {
		// The whole texture is drawn on a w-by-w square.
		drawTexture ( texture, x, y, w, w, 0.0F, 0.0F, 1.0F, 1.0F, r, g, b, a )
	}

	//GL単位の座標を画面の-1..1へ変換して頂点にセットする
	private fun setCorner ( i:Int, x:Float, y:Float, u:Float, v:Float ) {
		// Subtracting the screen centre and dividing by the half size maps the edges to -1 and 1.
		// With screenGLWidth0 1 and half width 1, x 1 becomes 1 and x -1 becomes -1.
		mPosition[i * 2] = (x - (screenGLWidth0 - screenGLWidthHalf)) / screenGLWidthHalf
		mPosition[i * 2 + 1] = (y - (screenGLHeight0 - screenGLHeightHalf)) / screenGLHeightHalf
		mTexCoord[i * 2] = u
		mTexCoord[i * 2 + 1] = v
	}

	private fun drawQuad ( texture:Int, r:Float, g:Float, b:Float, a:Float ) {
		// position(0) rewinds the buffer after put; without it, GL would read from past the eight
		// floats just written.
		mPositionBuffer.clear ()
		mPositionBuffer.put ( mPosition ).position ( 0 )
		mTexCoordBuffer.clear ()
		mTexCoordBuffer.put ( mTexCoord ).position ( 0 )
		// The texture and colour are set again for every quad, so one draw's settings never carry
		// over to the next.
		GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, texture )
		GLES20.glUniform4f ( mColorHandle, r, g, b, a )
		GLES20.glVertexAttribPointer ( mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer )
		GLES20.glVertexAttribPointer ( mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer )
		GLES20.glDrawArrays ( GLES20.GL_TRIANGLE_STRIP, 0, 4 )
	}
}
