package com.allanix.SolitaireZero

class CCard {
    var mNo = 0
    var mType = 0
    var mPosition = 0
    var mSide = 0
    var mCardIndex = 0
    var mFrontNo = 0
    var mBackNo = 0
    var mDrawRank = 0

    /**
     * These bounds stay 0 until initCard sets them to 999.
     */
    var top: Float = 0f
    var bottom: Float = 0f
    var left: Float = 0f
    var right: Float = 0f

    /**
     * Resets every field; for example type 2, no 5 gives mCardIndex 2*14+5 = 33.
     */
    fun initCard(type: Int, no: Int){
        mType = type
        mNo = no
        mFrontNo = -1
        mBackNo = -1
        mPosition = 0
        mSide = 0
        mDrawRank = 0
        // 14 slots per type
        mCardIndex = type * 14 + no

        // bounds start at a placeholder value until the card is laid out
        top = 999f
        bottom = 999f
        left = 999f
        right = 999f
    }
}
