/*
 * Picks and runs the app's ad networks. startAdnet reads weighted settings from CUserAppData and
 * fills two ten-slot tables: a roulette that picks the banner network and a table of full-screen
 * ad types. When the roll lands on RUN_ADMOB, it starts an AdMob banner and preloads an
 * interstitial. If the saved settings are older than their cache period in days, a coroutine
 * fetches JSON over HTTP, checks it and saves it for the next start, without rebuilding the
 * current tables.
 */
package com.allanix.SolitaireZero

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class AdManager{
    companion object{
        const val N225SAVE_MYAD="N225MAIN_AD_MYAD"
        const val N225SAVE_ITAD="N225MAIN_AD_ITAD"
        const val N225SAVE_WOAD="N225MAIN_AD_WOAD"
        const val N225SAVE_HTTPDATE="N225MAIN_AD_HTTPDATE"
        const val N225SAVE_CACHE="N225MAIN_AD_CACHE"
        const val N225SAVE_J0="N225MAIN_AD_J0"
        const val N225SAVE_J1="N225MAIN_AD_J1"
        const val N225SAVE_J2="N225MAIN_AD_J2"
        const val N225SAVE_J3="N225MAIN_AD_J3"
        const val N225SAVE_J4="N225MAIN_AD_J4"
        const val N225SAVE_J5="N225MAIN_AD_J5"
        const val N225SAVE_J6="N225MAIN_AD_J6"
        const val N225SAVE_J7="N225MAIN_AD_J7"
        const val N225SAVE_J8="N225MAIN_AD_J8"
        const val N225SAVE_J9="N225MAIN_AD_J9"
        /**
         * The JSON source used unless the system property adconfig.url is set (see readJsonFile).
         */
        const val HTTP_ADR="https://config.example/json2019/a-solitairezero.json"
        const val ADMOB_UNITID_BANNER="ca-app-pub-0000000000000000/BANNER_UNIT_ID"
        const val ADMOB_UNITID_INTERSTITIAL="ca-app-pub-0000000000000000/INTERSTITIAL_UNIT_ID"
        /**
         * mRunAd keeps this value until setAdNet runs, so interstitial calls before startAdnet do
         * nothing.
         */
        const val RUN_NULL=-1
        const val RUN_ADMOB=0
    }

    private var admobBanner: AdView?=null
    private var mBannerX=0
    private var mBannerY=0
    private var mMyAd=0
    /**
     * Network index used outside Japanese; readAdDataHttp only accepts 0 to 9.
     */
    private var mWoAd=0
    private var mItAd=0
    /**
     * Days to wait before fetching the settings again; readAdDataHttp accepts 0 to 30.
     */
    private var mCache=0
    private var mTestMode=false
    var mAdEnabled=true
    private val mIsInterstitial=true
    /**
     * Roulette result; only RUN_ADMOB sets up the banner and interstitial here.
     */
    private var mRunAd=RUN_NULL
    private var admobInterstitialAd:InterstitialAd ?=null

    init {
        //アドマネージャー初期化
        MobileAds.initialize(CGlobal.mainActivity!!.applicationContext)
    }

    /**
     * Must run before drawInterstitial, getFullAdRunTable and setXY can act, because it builds the
     * tables and the banner.
     */
    fun startAdnet() {
        if(!mAdEnabled)return
        //アドマネージャー起動
        val dateNow=System.currentTimeMillis()
        val dateWeb=CUserAppData.readLong(N225SAVE_HTTPDATE,0L)
        mCache=CUserAppData.readInt(N225SAVE_CACHE,0)
        // 86400000 is milliseconds per day, so with mCache=3 and a fetch at time T the next fetch
        // happens once now > T+259200000. With nothing saved both values are 0, so every start
        // fetches until valid data is written.
        val dateCache=dateWeb+(mCache*86400000L)
        readAdDataCache() //広告セットを読み込む
        setAdNet()   //広告を設定する（バナー）
        // The fetch runs after setAdNet, so fetched values only take effect on a later startAdnet.
        if(dateNow>dateCache)  //前回指定日から所定日数を超えているならHTTP検索実行
            asyncExecute()
    }
    private fun setAdNet(){
        // Slots not filled by the weights keep 9. For example, weights j0=6 and j1=4 give 0 in
        // slots 0-5 and 1 in slots 6-9.
        val adTable= intArrayOf(9,9,9,9,9,9,9,9,9,9)
        //各ネットワークの割合からルーレット表を作成
        var idx=0
        for (cnt in 0..9){
            // Each network index cnt takes mAdData[cnt] consecutive slots. Saved data passed
            // readAdDataHttp, so the total stays at or below 10.
            for (i in 0..mAdData[cnt]-1){
                adTable[idx]=cnt
                idx+=1
            }
        }/*
        広告ロジック（バナー、インタースティシャル）
        10パターンを用意しておき、ランダムに割り振る。ルーレットのパターンごとに
        ネットワークが記録されている。
        日本語でない場合は無条件にWorldAdを設定
        Hostは0のみしか対応していない*/
        val slot=CGlobal.rand.nextInt(10)  //アドネットワーク仕様時
        // With the defaults (j0=10), every slot is 0, so Japanese users always get RUN_ADMOB.
        mRunAd=
            if(CGlobal.languageJapan) adTable[slot]    //言語が日本語の時だけアドネットワークで分岐
            else mWoAd                    //　日本外は無条件にWorldAd

        //フルスクリーン広告設定
        //リストを圧縮しないとランダムに当たった時に処理を飛ばすためヌルがでるかも
        for (cnt in 0..9)mFullAdRunTable[cnt]=RUN_NULL
        // Full-screen table: first mMyAd slots AD_FULL_MYAD, next mItAd slots AD_FULL_ITAD, rest
        // RUN_NULL. With the defaults (myad 0, itad 9), slots 0-8 are AD_FULL_ITAD and slot 9 is
        // RUN_NULL.
        idx=0
        var runadno=AD_FULL_MYAD
        for (cnt in 0..mMyAd-1){
            mFullAdRunTable[idx]=runadno
            idx+=1
        }
        runadno=AD_FULL_ITAD
        for (cnt in 0..mItAd-1){
            mFullAdRunTable[idx]=runadno
            idx+=1
        }
        if(mRunAd==RUN_ADMOB) setAdmob()
        println("====AD_NO="+mRunAd)

        // Runs even when no banner was created; initInterstitial applies the same mRunAd check.
        initInterstitial()  //広告をセットアップする（インスター）
    }

    //-------------------------------------------------------httpアクセス

    private fun asyncExecute(){
        // Runs on a background dispatcher, so postExecutorRunner writes the fields off the main
        // thread.
        CoroutineScope(Dispatchers.Default).launch {
            // バックグランドの仕事回す、結果は変数jsonDataに返す
            val jsonData=backgroundTaskRunner()
            //取得結果を解析する
            postExecutorRunner(jsonData)
        }
    }
    private suspend fun backgroundTaskRunner(): String =withContext(Dispatchers.IO){
        // 時間が掛かるけどUIはブロックしたくない処理
        readJsonFile()
    }
    private fun readJsonFile():String{
        var str=""
        var con:HttpURLConnection?=null
        try {
            // A system property, when present, overrides HTTP_ADR.
            val url= URL(System.getProperty("adconfig.url",HTTP_ADR))
            con=url.openConnection() as? HttpURLConnection
            con?.run{
                requestMethod="GET"
                connect()
                // Any non-200 response leaves str empty, which later fails JSON parsing and saves
                // nothing.
                if(responseCode==HttpURLConnection.HTTP_OK)
                {
                    val read=BufferedReader(InputStreamReader(inputStream))
                    val sb=StringBuilder()
                    // Lines are joined without separators.
                    read.use { it.readLines() }.forEach {
                        sb.append(it)
                    }
                    str=sb.toString()
                    inputStream.close()
                }
            }
        }catch (e: IOException){
            //通信できなければ空のまま返す
            return ""
        }finally {
            // Runs on both the success path and the IOException return.
            con?.disconnect()
        }
        return str
    }

    private fun postExecutorRunner(jsonString:String){
        //-----------------------------------------------------------------------------Json解析
        try {
            // An empty or malformed body, or a missing key in the getInt calls below, throws
            // JSONException. Saved data is then left unchanged.
            val json=JSONObject(jsonString)
            mCache=json.getInt("cache")
            mMyAd=json.getInt("myad")
            mItAd=json.getInt("itad")
            mWoAd=json.getInt("woad")
            mAdData[0]=json.getInt("j0")
            mAdData[1]=json.getInt("j1")
            mAdData[2]=json.getInt("j2")
            mAdData[3]=json.getInt("j3")
            mAdData[4]=json.getInt("j4")
            mAdData[5]=json.getInt("j5")
            mAdData[6]=json.getInt("j6")
            mAdData[7]=json.getInt("j7")
            mAdData[8]=json.getInt("j8")
            mAdData[9]=json.getInt("j9")
            // Values are copied into the fields before this check, but they are written to storage
            // only when every range passes.
            if(readAdDataHttp()){    //読み込んだデータは正しいか
                writeAdData()
            }
        }catch (e: JSONException){
            println("AD===JSON ERROR====")
        }
    }
    private fun readAdDataCache(){
        mMyAd=CUserAppData.readInt(N225SAVE_MYAD,0)
        // Defaults give 9 AD_FULL_ITAD slots and one RUN_NULL slot.
        mItAd=CUserAppData.readInt(N225SAVE_ITAD,9)
        mWoAd=CUserAppData.readInt(N225SAVE_WOAD,0)
        mAdData[0]=CUserAppData.readInt(N225SAVE_J0,10)
        mAdData[1]=CUserAppData.readInt(N225SAVE_J1,0)
        mAdData[2]=CUserAppData.readInt(N225SAVE_J2,0)
        mAdData[3]=CUserAppData.readInt(N225SAVE_J3,0)
        mAdData[4]=CUserAppData.readInt(N225SAVE_J4,0)
        mAdData[5]=CUserAppData.readInt(N225SAVE_J5,0)
        mAdData[6]=CUserAppData.readInt(N225SAVE_J6,0)
        mAdData[7]=CUserAppData.readInt(N225SAVE_J7,0)
        mAdData[8]=CUserAppData.readInt(N225SAVE_J8,0)
        mAdData[9]=CUserAppData.readInt(N225SAVE_J9,0)
    }
    /**
     * Enforces the ranges that setAdNet relies on to stay inside its ten-slot arrays.
     */
    private fun readAdDataHttp():Boolean{
        if(mCache<0 || mCache>30)return false
        if(mMyAd<0)return false
        if(mItAd<0)return false
        // Both full-screen counts share the ten slots of mFullAdRunTable.
        if((mMyAd+mItAd)>10)return false
        if(mWoAd<0 || mWoAd>9)return false
        var total=0
        for (cnt in 0..9){
            if(mAdData[cnt]<0 || mAdData[cnt]>10)return false
            total+=mAdData[cnt]
        }
        // The banner weights must also fit in ten slots. For example, 6+4 passes and 6+5 fails.
        return total<=10
    }
    private fun writeAdData(){
        CUserAppData.writeInt(N225SAVE_CACHE,mCache)
        CUserAppData.writeInt(N225SAVE_MYAD,mMyAd)
        CUserAppData.writeInt(N225SAVE_ITAD,mItAd)
        CUserAppData.writeInt(N225SAVE_WOAD,mWoAd)
        CUserAppData.writeInt(N225SAVE_J0,mAdData[0])
        CUserAppData.writeInt(N225SAVE_J1,mAdData[1])
        CUserAppData.writeInt(N225SAVE_J2,mAdData[2])
        CUserAppData.writeInt(N225SAVE_J3,mAdData[3])
        CUserAppData.writeInt(N225SAVE_J4,mAdData[4])
        CUserAppData.writeInt(N225SAVE_J5,mAdData[5])
        CUserAppData.writeInt(N225SAVE_J6,mAdData[6])
        CUserAppData.writeInt(N225SAVE_J7,mAdData[7])
        CUserAppData.writeInt(N225SAVE_J8,mAdData[8])
        CUserAppData.writeInt(N225SAVE_J9,mAdData[9])
        //HTTPデータ取得時間を保存
        val timeHttpGet=System.currentTimeMillis()
        // The timestamp is saved last and is what startAdnet compares against the cache days.
        CUserAppData.writeLong(N225SAVE_HTTPDATE,timeHttpGet)
    }

    private fun setAdmob()
    {
        if(!mAdEnabled)return
        // Replaces any earlier banner without destroying it.
        admobBanner=AdView(CGlobal.mainActivity!!.applicationContext)
        val unitid= when {
            mTestMode -> "ca-app-pub-3940256099942544/6300978111"
            else -> ADMOB_UNITID_BANNER
        }
        admobBanner?.let{
            it.adUnitId=unitid
            it.adSize= AdSize.BANNER
            // Both the banner and setHideBanner depend on this container view.
            val layout=CGlobal.mainActivity!!.findViewById<LinearLayout>(R.id.admanager_parent)
            layout.addView(it)
            it.adListener=object:AdListener() {
                override fun onAdLoaded() {
                    println("=====Admob-B load")
                }
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    println("=====Admob-B FailedToLoad")
                    println("===errcode "+errorCode.code)
                }
                override fun onAdOpened() {
                }
                override fun onAdClicked() {
                }
                override fun onAdClosed() {
                }
            }
            //広告リクエストを作成
            val request=AdRequest.Builder().build()
            it.loadAd(request)
            it.setBackgroundColor(Color.BLACK)
            // Applies coordinates stored by an earlier setXY. This must come after addView, since
            // the parent supplies the layout params that setXY casts.
            setXY(mBannerX,mBannerY)
        }
    }
    /**
     * Unhiding still respects orientation, because setHideBanner hides the banner in landscape.
     */
    fun onResume(){
        //アドマネージャー実行
        admobBanner?.resume()
        //バナー再表示
        setHideBanner(false)
    }
    fun onPause(){
        admobBanner?.pause()
    }
    fun onDestroy(){
        admobBanner?.destroy()
    }
    fun setHideBanner(isHide:Boolean){
        // Hidden if landscape or if asked. INVISIBLE keeps the container's layout space.
        val hide= !CGlobal.screenOrientationPortrait || isHide
        val adlayout=CGlobal.mainActivity!!.findViewById<LinearLayout>(R.id.admanager_parent)
        when {
            hide -> adlayout.visibility=View.INVISIBLE
            else -> adlayout.visibility=View.VISIBLE
        }
    }
    /**
     * Coordinates are stored before the checks, so a later setAdmob can apply them even if no
     * banner exists yet.
     */
    fun setXY(x:Int,y:Int){
        //バナー座標セット
        mBannerX=x
        mBannerY=y
        if(!mAdEnabled)return
        admobBanner?.let{
            val layoutParams=it.layoutParams as ViewGroup.MarginLayoutParams
            // Only the left and top margins change; right and bottom keep their current values.
            layoutParams.setMargins(x,y,(layoutParams.rightMargin),(layoutParams.bottomMargin))
            it.layoutParams=layoutParams
        }
    }

    //フルスクリーン広告実行する広告番号
    private val mAdData= intArrayOf(0,0,0,0,0,0,0,0,0,0)
    private val mFullAdRunTable= intArrayOf(0,0,0,0,0,0,0,0,0,0)
    /**
     * Picks one of the ten slots at random. It returns RUN_NULL for slots beyond mMyAd+mItAd.
     */
    fun getFullAdRunTable():Int{
        val slot=CGlobal.rand.nextInt(10)
        return mFullAdRunTable[slot]
    }


    //------------------------------------------------------------インタースティシャル初期化
    private fun initInterstitial() {
        if(!mAdEnabled)return

        if(!mIsInterstitial)return
        // Other mRunAd values skip the interstitial entirely.
        when (mRunAd)
        {
            RUN_ADMOB -> initAdmobInterstitial()
        }
    }
    //-----------------------------------------------------------インタースティシャル表示
    //初期化してある前提
    fun drawInterstitial()
    {
        if(!mAdEnabled)return
        if(!mIsInterstitial)return
        when (mRunAd)
        {
            RUN_ADMOB ->drawAdmobInterstitial()
        }
    }
    //------------------------------------------------------------admobインタースティシャル初期化
    private fun initAdmobInterstitial(){
        //読み込んでおく
        loadAdmobInterstitial()
    }
    /**
     * Shows only an ad that has already loaded. Otherwise it starts a load, so a later call can
     * show it.
     */
    private fun drawAdmobInterstitial(){
        if(admobInterstitialAd!=null){
            // The callback keeps the cycle going: a shown ad is dropped, and closing or failing to
            // show it starts the next load.
            admobInterstitialAd!!.setFullScreenContentCallback(object:FullScreenContentCallback(){
                override fun onAdDismissedFullScreenContent() {
                    //閉じた時
                    loadAdmobInterstitial()
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    //失敗の時
                    admobInterstitialAd=null
                    loadAdmobInterstitial()
                }
                override fun onAdShowedFullScreenContent() {
                    //表示された時
                    admobInterstitialAd=null
                }
            })
            admobInterstitialAd!!.show(CGlobal.mainActivity!!)
        }
        else{
            //読み込めてないのでやりなおし
            loadAdmobInterstitial()
        }
    }
    private fun loadAdmobInterstitial(){
        val unitid= when {
            mTestMode -> "ca-app-pub-3940256099942544/1033173712"
            else -> ADMOB_UNITID_INTERSTITIAL
        }
        val request=AdRequest.Builder().build()
        // The result arrives through the callback, so admobInterstitialAd stays at its previous
        // value until the load finishes.
        InterstitialAd.load(CGlobal.mainActivity!!,unitid,request,
            object:InterstitialAdLoadCallback(){
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    println("=====admob-I onAdFailedToLoad=====")
                    // Clearing it makes the next drawInterstitial start a new load.
                    admobInterstitialAd=null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    println("=====admob-I onAdLoaded=====")
                    admobInterstitialAd=interstitialAd
                }
            })
    }
}
