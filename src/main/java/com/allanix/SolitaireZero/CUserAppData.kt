/*
 * Reads and writes typed key-value pairs in one private SharedPreferences file. It fetches that
 * file from CGlobal.mainActivity on every call, so mainActivity must be set before any use or the
 * !! throws. Writes go through an editor and apply, which updates the in-memory values at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package com.allanix.SolitaireZero

import android.content.Context
import android.content.SharedPreferences

object CUserAppData {

	//プリファレンスの保存名
	private var preferencesName = "N225ZeroPreference"

	//read/writeメソッドは各型毎に存在し、それぞれの読み取り、書き込みを実行します

	//int値の読み出し
	fun readInt ( keyname:String, initialValue:Int ) : Int {
		val preference:SharedPreferences = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE )
		// Returns initialValue when the key is absent; a key stored with another type makes getInt
		// throw ClassCastException.
		return preference.getInt ( keyname, initialValue )
	}

	//int値の書き込み
	fun writeInt ( keyname:String, num:Int ) {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		// Within one editor the remove runs before the put, so the key simply ends up holding num.
		edit.remove ( keyname )
		edit.putInt ( keyname, num )
		edit.apply ()
	}

	//long値の読み出し
	fun readLong ( keyname:String, initialValue:Long ) : Long {
		val preference:SharedPreferences = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE )
		return preference.getLong ( keyname, initialValue )
	}

	//long値の書き込み
	fun writeLong ( keyname:String, num:Long ) {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		edit.remove ( keyname )
		edit.putLong ( keyname, num )
		edit.apply ()
	}


    //bool値の読み出し
    fun readBool ( keyname:String, initialValue:Boolean ) : Boolean {
        val preference:SharedPreferences = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE )
        return preference.getBoolean ( keyname, initialValue )
    }

    //bool値の書き込み
    fun writeBool ( keyname:String, num:Boolean ) {
        val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
        edit.remove ( keyname )
        edit.putBoolean ( keyname, num )
        edit.apply ()
    }


	//Float値の読み出し
	fun readFloat ( keyname:String, initialValue:Float ) : Float {
		val preference:SharedPreferences = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE )
		return preference.getFloat ( keyname, initialValue )
	}

	//Float値の書き込み
	fun writeFloat ( keyname:String, num:Float ) {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		edit.remove ( keyname )
		edit.putFloat ( keyname, num )
		edit.apply ()
	}

	//String値の読み出し
	fun readString ( keyname:String, initialValue:String ) : String {
		val preference:SharedPreferences = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE )
		// getString returns initialValue when the key is missing; toString turns its nullable
		// result into a non-null String.
		return preference.getString ( keyname, initialValue ).toString()
	}

	//String値の書き込み
	fun writeString ( keyname:String, str:String ) {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		edit.remove ( keyname )
		edit.putString ( keyname, str )
		edit.apply ()
	}

	//キーの削除
	fun delete ( keyname:String ) {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		// Removing a key that is not present has no effect; later reads of it return their
		// initialValue.
		edit.remove ( keyname )
		edit.apply ()
	}

	//保存データの全削除
	fun deleteAll () {
		val edit:SharedPreferences.Editor = CGlobal.mainActivity!!.getSharedPreferences ( preferencesName, Context.MODE_PRIVATE ).edit()
		// clear empties this preferences file only, so every value stored through this object,
		// playcount included, returns to its default.
		edit.clear ()
		edit.apply ()
	}
}
