/*
 * Holds the state of 52 cards as doubly linked chains, one chain per position number, where each
 * card's mFrontNo and mBackNo name its neighbours and -1 marks a chain end. shuffle deals a seeded
 * layout. The get methods walk these chains to find heads, tails, counts and indexes.
 * changePositionYamaToOpen and changePosition cut a chain and splice it onto another position's
 * tail, rewriting mPosition and sometimes mSide. isMoveCardToPosition checks the stack held at
 * POSITION_MOVE against a target's tail, and the layout plus an undo stack are saved as strings
 * through CUserAppData, one character per value.
 */
package com.allanix.SolitaireZero

import kotlin.random.Random

class CCards {

    /**
     * Position 0; with the constants below, KUMI covers 1 to 4, BA 5 to 11, OPEN 12 and MOVE 13.
     */
    var POSITION_YAMA :Int = 0                              //' ￢jT:山・残片
        private set
    val CARDS_MAX     :Int = 52                             //' ￢jT:カード総数

    val POSITION_KUMI_S  :Int = 1                           //' ￢jT:組札の先頭位置
    val POSITION_KUMI_E  :Int = POSITION_KUMI_S+3           //' ￢jT:組札の末尾位置
    val POSITION_BA_S    :Int = POSITION_KUMI_E+1           //' ￢jT:場札の先頭位置
    val POSITION_BA_E    :Int = POSITION_BA_S+6             //' ￢jT:場札の末尾位置
    val POSITION_OPEN    :Int = POSITION_BA_E+1             //' ￢jT:オープン残片
    val POSITION_MOVE    :Int = POSITION_OPEN+1             //' ￢jT:移動中

    /**
     * Indexed by card number 0..51; every link, head and tail value elsewhere is an index into
     * this array.
     */
    var mCCard : Array<CCard> = Array(CARDS_MAX){CCard()}

    companion object{
        private const val PRE_CARD_DATA = "sz_card_data"
        private const val PRE_UNDO_NO = "sz_undo_no"
        private const val PRE_UNDO_POSITION = "sz_undo_position"

        /**
         * Encodes the values 0..52 as one character each; index CARDS_MAX, the last character,
         * stands for -1, so a stored value must lie within -1..52.
         */
        private const val conversionTable = "0abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    }
    init{
        initCard()
    }

    /**
     * Calls initCard with (0,1) through (3,13) in index order, so card index = i*13 + j - 1; for
     * example (2,5) lands on index 30.
     */
    fun initCard(){
        var index = 0
        for( i in 0..3){
            for( j in 1..13){
                mCCard[index].initCard(i, j)
                index++
            }
        }
    }

    //'---------------------------------------------------------------
    //'  データの初期化
    //'---------------------------------------------------------------
    fun shuffle(seed :Int){
        // A fixed seed yields the same random sequence and so the same deal.
        val rnd = Random(seed)
        val caInd = IntArray(CARDS_MAX)

        initCard()

        for( iCnt1 in 0..CARDS_MAX-1){
            caInd[iCnt1] = iCnt1
        }

        // Shuffles by 2500 random pair swaps of the identity order; a swap that picks the same
        // index twice leaves the order unchanged.
        repeat(2500){
            var iIndA = rnd.nextInt(CARDS_MAX)

            var iIndB = rnd.nextInt(CARDS_MAX)
            val work = caInd[iIndA]
            caInd[iIndA] = caInd[iIndB]
            caInd[iIndB] = work
        }
        var index:Int

        var iCardInd :Int
        // The first 24 shuffled indices are linked into one chain in shuffled order, with caInd[0]
        // as head and caInd[23] as tail; their mPosition is not set here.
        for ( iCnt2 in 0..23){
            iCardInd = caInd[iCnt2]
            if( iCnt2==0 ){
                mCCard[iCardInd].mFrontNo = -1
                mCCard[iCardInd].mBackNo = caInd[iCnt2+1]
            }
            else if( iCnt2==23 ){
                mCCard[iCardInd].mFrontNo = caInd[iCnt2-1]
                mCCard[iCardInd].mBackNo = -1
            }
            else{
                mCCard[iCardInd].mFrontNo = caInd[iCnt2-1]
                mCCard[iCardInd].mBackNo = caInd[iCnt2+1]
            }
        }

        // The remaining 28 cards go to the seven BA positions, column iY taking iY+1 cards
        // (1+2+...+7 = 28, and 24+28 = 52); only the last card of each column is set to side 1.
        index = 24
        for (iY in 0..6) {
            for( iX in 0..iY) {
                val iCardInd = caInd[index]
                // Front links are set only within a column, so the first card of each column gets
                // no front link here.
                if ( iX != 0 ) {
                    mCCard[iCardInd].mFrontNo = caInd[index-1]
                }
                if ( iX != iY ) {
                    mCCard[iCardInd].mBackNo = caInd[index+1]
                } else {
                    mCCard[iCardInd].mSide = 1
                }
                mCCard[iCardInd].mPosition = POSITION_BA_S +iY
                index = index +1
            }
        }
    }

    /**
     * True once the four KUMI chains together hold at least 52 cards.
     */
    fun isKumiComplete() :Boolean{
        var cardcnt = 0

        for( iCnt2 in POSITION_KUMI_S..POSITION_KUMI_E){
            cardcnt = cardcnt+getPositionCnt(iCnt2)
        }
        if( cardcnt >= CARDS_MAX ) return true

        return false
    }

    /**
     * Linear scan for the card at positionNo with no front link; returns -1 if the position is
     * empty.
     */
    fun getFirstCardNo( positionNo :Int ) :Int{
        for( iCnt2 in 0..CARDS_MAX-1){
            if(mCCard[iCnt2].mPosition==positionNo){
                if( mCCard[iCnt2].mFrontNo==-1 ){
                    return (iCnt2)
                }
            }
        }
        return (-1)
    }

    fun getLastCardNo( positionNo :Int ) :Int{
        for( iCnt2 in 0..CARDS_MAX-1) {
            if(mCCard[iCnt2].mPosition==positionNo){
                if( mCCard[iCnt2].mBackNo==-1 ){
                    return (iCnt2)
                }
            }
        }
        return (-1)
    }

    /**
     * Returns the cnt-th card counted from the tail by walking front links cnt-1 times. With a
     * chain of 5 and cnt 3 it returns the third from the end. If cnt exceeds the chain length it
     * stops at the head, and cnt below 1 or an empty position gives -1.
     */
    fun getLastCardNo( position :Int ,cnt :Int) :Int{
        var tmpNo = getLastCardNo( position )
        if( tmpNo == -1 ) return (-1)
        else if(cnt < 1 ) return (-1)

        for( iCnt in 1..cnt-1){
            if(mCCard[tmpNo].mFrontNo==-1){
                return(tmpNo)
            }
            tmpNo = mCCard[tmpNo].mFrontNo
        }
        return (tmpNo)
    }

    /**
     * Follows front links to the head of the chain containing cardNo.
     */
    fun getPositionFirstCardNo( cardNo :Int ) :Int{
        var tCardNo = cardNo
        loop@while(true){
            if( mCCard[tCardNo].mFrontNo==-1 ){
                break@loop
            }
            else{
                tCardNo = mCCard[tCardNo].mFrontNo
            }
        }
        return tCardNo
    }

    /**
     * Zero-based distance from the head, found by walking from the head until reaching the card
     * whose back link is cardNo; the third card of a chain gives 2.
     */
    fun getPositionIndex( cardNo :Int) :Int{
        if ( mCCard[cardNo].mFrontNo == -1 ){
            return(0)
        }

        var tCardNo = getPositionFirstCardNo( cardNo )
        var index :Int = 1
        loop@while(true){
            if( mCCard[tCardNo].mBackNo == cardNo ){
                break@loop
            }
            tCardNo = mCCard[tCardNo].mBackNo
            index++
        }
        return(index)
    }

    //'---------------------------------------------------------------
    //' カード数の取得
    //'---------------------------------------------------------------
    fun getPositionCnt(position :Int) :Int {
        // Counts by walking back links from the head; gives 0 when the position has no head.
        var iCnt = 0
        var tCardNo = getFirstCardNo( position )
        if( tCardNo == -1 ) return(iCnt)
        iCnt = 1
        loop@while(true){
            if( mCCard[tCardNo].mBackNo == -1 ){
                break@loop
            }
            tCardNo = mCCard[tCardNo].mBackNo
            iCnt++
        }
        return iCnt
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' 山残片からオープン残片へカードを移動させる
    //'＜パラメータ＞
    //' Long 重なっているカード枚数
    //'＜返値＞
    //' Long オープン残片へ移動した先頭カード
    //'--------------------------------------------------------------
    fun changePositionYamaToOpen( inOpenCardCnt :Int) :Int{
        var iCntA :Int = 0
        var iOpenCardCnt :Int = inOpenCardCnt
        // The count is clamped to what YAMA holds, so asking for 3 with 2 left moves 2.
        val iYamaCnt = getPositionCnt( POSITION_YAMA )
        val iCardNo = getFirstCardNo( POSITION_YAMA )
        // OPEN's tail is read before anything moves, because the moved cards become OPEN cards and
        // the last of them would otherwise also match as a tail.
        val tLastOpenCardNo = getLastCardNo( POSITION_OPEN )
        if( iYamaCnt <= iOpenCardCnt ){ iOpenCardCnt = iYamaCnt
        }
        var tCardNo = iCardNo

        loop@while(true){
            if(!(iCntA < iOpenCardCnt)){
                break@loop
            }
            mCCard[tCardNo].mPosition = POSITION_OPEN
            mCCard[tCardNo].mSide = 1
            // mDrawRank records the card's order within this batch, 0 for the first.
            mCCard[tCardNo].mDrawRank = iCntA
            if( mCCard[tCardNo].mBackNo != -1 ){
                // After the last card taken, the chain is cut so the next YAMA card becomes its
                // head; with 10 cards and a count of 3, the fourth card loses its front link.
                if( iCntA+1 == iOpenCardCnt ){
                    mCCard[mCCard[tCardNo].mBackNo].mFrontNo = -1
                    mCCard[tCardNo].mBackNo = -1
                } else {
                    tCardNo = mCCard[tCardNo].mBackNo
                }
            }
            iCntA++
        }
        // The moved segment is appended behind OPEN's previous tail, or becomes OPEN's head if
        // OPEN was empty.
        if( tLastOpenCardNo != -1 ){
            mCCard[tLastOpenCardNo].mBackNo = iCardNo
            mCCard[iCardNo].mFrontNo = tLastOpenCardNo
        } else {
            mCCard[iCardNo].mFrontNo = -1
        }
        return(iCardNo)
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' カードの分類番号の変更
    //'＜パラメータ＞
    //' Long 移動カードNo
    //' Long 移動先分類番号
    //'＜返値＞
    //' Long 移動元分類
    //'--------------------------------------------------------------
    fun changePosition( inCardNo :Int, newPosition :Int) :Int{
        // Moves inCardNo together with every card behind it in its chain, and returns the position
        // it came from.
        var tOldPosition = mCCard[inCardNo].mPosition
        var tCardNo = inCardNo

        // Cutting the predecessor's back link makes that card the tail of the old position.
        if( mCCard[tCardNo].mFrontNo !=-1 ){
            mCCard[mCCard[tCardNo].mFrontNo].mBackNo = -1
        }
        // The moved cards still carry their old mPosition at this point, so this lookup finds only
        // the target's existing tail.
        val tLastCardNo = getLastCardNo( newPosition )
        if( tLastCardNo == -1 ){
            mCCard[tCardNo].mFrontNo = -1
        } else {
            mCCard[tLastCardNo].mBackNo = tCardNo
            mCCard[tCardNo].mFrontNo = tLastCardNo
        }
        tCardNo = inCardNo

        // Rewrites mPosition along the moved segment. YAMA turns cards to side 0, OPEN and KUMI
        // turn them to side 1, and any other position keeps each card's side.
        loop@while(true){
            mCCard[tCardNo].mPosition = newPosition
            if( mCCard[tCardNo].mPosition == POSITION_YAMA ){
                mCCard[tCardNo].mSide = 0
            } else if( mCCard[tCardNo].mPosition == POSITION_OPEN ){
                mCCard[tCardNo].mSide = 1
            } else if (mCCard[tCardNo].mPosition >= POSITION_KUMI_S && mCCard[tCardNo].mPosition <= POSITION_KUMI_E ) {
                mCCard[tCardNo].mSide = 1
            }
            if( mCCard[tCardNo].mBackNo != -1 ){
                tCardNo = mCCard[tCardNo].mBackNo
            } else {
                break@loop
            }
        }
        return(tOldPosition)
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' 場台に追加可能かどうかの判断
    //'＜パラメータ＞
    //' Long 最初のカードの分類タイプ
    //' Long 最後のカードの分類タイプ
    //'＜返値＞
    //' Boolean 可否
    //'--------------------------------------------------------------
    private fun isAppend( type1: Int , type2 :Int ) :Boolean{
        // An append is allowed only where the entry at row type1 and column type2 is 0.
        val mASFlg = arrayOf(
            intArrayOf(-1, 0, 0, -1),
            intArrayOf(0, -1, -1, 0),
            intArrayOf(0, -1, -1, 0),
            intArrayOf(-1, 0, 0, -1)
        )

        // Types outside 0..3 are always refused.
        if( type1 >= 0 && type1 <= 3 && type2 >= 0 && type2 <= 3 && mASFlg[type1][type2] == 0 ){
            return(true)
        }

        return(false)
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' タッチされたカードNoの取得
    //'＜パラメータ＞
    //' Single X位置
    //' Single Y位置
    //'＜返値＞
    //' Long カードNo 0-51 -1:なし
    //'--------------------------------------------------------------
    fun touchCardNo( x :Float, y :Float) :Int{
        // Returns the lowest card index whose rectangle holds the point, not the card drawn on
        // top; the test expects top to be numerically greater than bottom.
        loop@for( iCnt2 in 0..CARDS_MAX-1){
            if( mCCard[iCnt2].top >= y && mCCard[iCnt2].bottom < y ) {
                if( mCCard[iCnt2].left <= x && mCCard[iCnt2].right > x ){
                    return(iCnt2)
                }
            }
        }
        return(-1)
    }

    fun moveTouchCardNo( x :Float, y :Float ,cardHeight :Float ) :Int{
        // If nothing is hit, retries one card height further along y.
        var iRet = touchCardNo(x,y)
        if( iRet == -1 ){
            iRet = touchCardNo(x,y+cardHeight)
        }
        return(iRet)
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' 移動中のカードが棚番に移動できるかチェック
    //'＜パラメータ＞
    //'＜返値＞
    //' Long 棚番（1から）：0以下 移動できない
    //'--------------------------------------------------------------
    fun isMoveCardToKumiPosition() :Int{
        // Returns the first KUMI position from 1 to 4 that accepts the moving cards, or -1 if none
        // does.
        var iRet :Int = -1
        for( iCnt in POSITION_KUMI_S..POSITION_KUMI_E){
            if( isMoveCardToPosition( iCnt ) == true ){
                iRet = iCnt
                break
            }
        }
        return iRet
    }

    //'--------------------------------------------------------------
    //'＜機能＞
    //' 移動中のカードが移動先に移動できるかの判断
    //'＜パラメータ＞
    //' Long 移動先位置
    //'＜返値＞
    //' Boolean 可否
    //'--------------------------------------------------------------
    fun isMoveCardToPosition( position :Int ) :Boolean{
        // The moving stack lives at POSITION_MOVE, and its head is compared with the target's
        // tail.
        var tFirstCardNo = getFirstCardNo( POSITION_MOVE )
        var tCnt = getPositionCnt(POSITION_MOVE)
        var tBaCnt = getPositionCnt(position)

        // KUMI takes exactly one card: a 1 on an empty position, or else a card of the same mType
        // whose mNo is one higher than the tail, for example 5 on 4.
        if( position >= POSITION_KUMI_S && position <= POSITION_KUMI_E ){
            if( tCnt != 1 ) return(false)
            else {
                if ( getPositionCnt(position) == 0 ) {
                    return (mCCard[tFirstCardNo].mNo == 1)
                } else {
                    var tLastCardNo = getLastCardNo(position)
                    if (mCCard[tFirstCardNo].mType != mCCard[tLastCardNo].mType) {
                        return (false)
                    }
                    else if (mCCard[tFirstCardNo].mNo == mCCard[tLastCardNo].mNo + 1) {
                        return (true)
                    }
                }
            }
        } else if (position >= POSITION_BA_S && position <= POSITION_BA_E) {
            // An empty BA position takes only a stack headed by 13. Otherwise the tail must be
            // side 1, isAppend must accept the two types, and the head must be one lower than the
            // tail, for example 7 onto 8.
            if ( tBaCnt == 0 ) {
                return (mCCard[tFirstCardNo].mNo == 13)
            } else {
                var tLastCardNo = getLastCardNo(position)
                if (mCCard[tLastCardNo].mSide == 0) {
                    return (false)
                }
                if (isAppend(mCCard[tFirstCardNo].mType, mCCard[tLastCardNo].mType) == false) {
                    return (false)
                } else if (mCCard[tFirstCardNo].mNo + 1 == mCCard[tLastCardNo].mNo) {
                    return (true)
                }
            }
        }
        return(false)
    }

    // 各カードの状態を1項目1文字に変換して保存する（-1はCARDS_MAXの文字）
    fun writeCards(){
        // Five values per card at one character each gives a 260-character string for 52 cards.
        val iSrcArray = IntArray(5)
        val stringBuilder = StringBuffer("")

        for( iCnt in 0..CARDS_MAX-1){
            iSrcArray[0] = mCCard[iCnt].mFrontNo
            iSrcArray[1] = mCCard[iCnt].mBackNo
            iSrcArray[2] = mCCard[iCnt].mPosition
            iSrcArray[3] = mCCard[iCnt].mSide
            iSrcArray[4] = mCCard[iCnt].mDrawRank
            for(iCnt2 in 0..4){
                if( iSrcArray[iCnt2]==-1){
                    iSrcArray[iCnt2] = CARDS_MAX
                }
                stringBuilder.append(conversionTable[iSrcArray[iCnt2]])
            }
        }
        CUserAppData.writeString(PRE_CARD_DATA, stringBuilder.toString())
    }

    fun readCards(){
        val iSrcArray = IntArray(5)

        var sReadPre = CUserAppData.readString(PRE_CARD_DATA,"")

        val length = sReadPre.length
        // Any string not exactly 260 characters long is ignored, and the cards keep their current
        // state.
        if( length != CARDS_MAX*5 ){
            return
        }
        var index = 0
        for( iCnt in 0..CARDS_MAX-1){
            for(iCnt2 in 0..4){
                val iCh = sReadPre[index]
                // A character not in the table gives indexOf -1, which is kept as -1; index 52 and
                // above decode to -1.
                iSrcArray[iCnt2] = conversionTable.indexOf(iCh)

                if( iSrcArray[iCnt2] >= CARDS_MAX ){
                    iSrcArray[iCnt2] =-1
                }
                index++
            }

            mCCard[iCnt].mFrontNo = iSrcArray[0]
            mCCard[iCnt].mBackNo = iSrcArray[1]
            mCCard[iCnt].mPosition = iSrcArray[2]
            mCCard[iCnt].mSide = iSrcArray[3]
            mCCard[iCnt].mDrawRank = iSrcArray[4]
        }
    }

    /**
     * Drops the last character of the stored string; an empty or missing entry is left alone.
     */
    private fun popSub(inPrefName:String){
        val tOldUndoNoSrc = CUserAppData.readString(inPrefName , "")
        val stringBuilder = java.lang.StringBuffer(tOldUndoNoSrc)
        if( stringBuilder.length <= 0 ) return

        stringBuilder.delete(stringBuilder.length - 1, stringBuilder.length)
        CUserAppData.writeString(inPrefName, stringBuilder.toString())
    }

    /**
     * Appends one table character per value, with -1 stored as CARDS_MAX, so a value must lie
     * within -1..52 to index the table.
     */
    private fun pushSub(inPrefName:String, inPushValue :Int){
        val tOldUndoNoSrc = CUserAppData.readString(inPrefName , "")
        val stringBuilder = java.lang.StringBuffer(tOldUndoNoSrc)

        var iValue:Int
        if ( inPushValue == -1 ){
            iValue = CARDS_MAX
        }
        else {
            iValue = inPushValue
        }

        stringBuilder.append(conversionTable[iValue])

        CUserAppData.writeString(inPrefName, stringBuilder.toString())
    }

    //'----------------------------------------------------------------
    //'＜機能＞
    //'  Undoデータを保存
    //'＜パラメータ＞
    //' Is:動くカードNo
    //' Is:移動先
    //'＜返値＞
    //' 現在までのUndo回数
    //'----------------------------------------------------------------
    fun push( no :Int , position :Int) :Int{
        // The two strings act as parallel stacks, with the n-th character of each belonging to the
        // same undo step, so push and pop always update both together.
        pushSub(PRE_UNDO_NO, no)

        pushSub(PRE_UNDO_POSITION, position)
        return(this.getUndoCnt())
    }

    //'----------------------------------------------------------------
    //'＜機能＞
    //'  最後のUndoデータを削除
    //'＜返値＞
    //' なし
    //'----------------------------------------------------------------
    fun pop(){
        popSub( PRE_UNDO_NO )
        popSub( PRE_UNDO_POSITION )
    }

    fun undoDelete(){
        // Removes both stacks.
        CUserAppData.delete(PRE_UNDO_NO)
        CUserAppData.delete(PRE_UNDO_POSITION)
    }

    fun getUndoCnt() :Int{
        // The number of undo steps equals the length of the card-number stack.
        val tOldUndoNoSrc = CUserAppData.readString(PRE_UNDO_NO , "")
        return(tOldUndoNoSrc.length)
    }
}
