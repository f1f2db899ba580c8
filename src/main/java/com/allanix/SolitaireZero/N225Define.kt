/*
 * Holds constants shared across the game: numeric status codes, string keys for user data, minimum
 * layout sizes, two grids of fractional steps, and the full-screen ad selectors. The status codes
 * come in INIT/MAIN pairs. The size and step values are exact binary fractions, so each float
 * constant is stored without rounding.
 */
package com.allanix.SolitaireZero

// ステータス定義
const val STATUS_MENU_TITLE_INIT = 200
/**
 * Each MAIN code is its INIT code plus one, and the hundreds digit groups the codes: 2xx menus,
 * 3xx game, 900 webview.
 */
const val STATUS_MENU_TITLE_MAIN = 201
const val STATUS_MENU_OPTIONS_INIT = 202
const val STATUS_MENU_OPTIONS_MAIN = 203
const val STATUS_MENU_STATS_INIT = 204
const val STATUS_MENU_STATS_MAIN = 205

/**
 * This has no MAIN partner, and it is the only code in the 1xx range.
 */
const val STATUS_TOP_INIT = 102

const val STATUS_GAME_PLAY_INIT = 302
const val STATUS_GAME_PLAY_MAIN = 303
const val STATUS_GAME_PLAY_GIVEUP_INIT = 320
const val STATUS_GAME_PLAY_GIVEUP_MAIN = 321
const val STATUS_GAME_PLAY_TRYAGAIN_INIT = 322
const val STATUS_GAME_PLAY_TRYAGAIN_MAIN = 323
const val STATUS_GAME_PLAY_HINT_INIT = 324
const val STATUS_GAME_PLAY_HINT_MAIN = 325

const val STATUS_GAME_WIN_INIT = 330
const val STATUS_GAME_WIN_MAIN = 331

const val STATUS_GAME_RESULT_INIT = 332
const val STATUS_GAME_RESULT_MAIN = 333

/**
 * This has no MAIN counterpart, unlike the menu and game codes.
 */
const val STATUS_WEBVIEW_INIT = 900

// userdata
const val UAD_CARDBACK = "sz_cardback"
/**
 * These are plain strings, so each key must stay unique to keep its entry separate from the
 * others.
 */
const val UAD_CARDFACE = "sz_cardface"
const val UAD_BACKTEXTURENO = "sz_backtextureno"
const val UAD_OPENCARDCNT = "sz_opencardcnt"
const val UAD_BESTSCORE = "sz_bestscore"
const val UAD_BESTWINTIME = "sz_bestwintime"
const val UAD_WINCNT = "soz_wincnt"
const val UAD_PLAYTIME = "sz_playtime"
const val UAD_VOLUMEFLOAT = "sz_volumefloat"
const val UAD_SAVESTATS_TIME = "sz_savestats_time"
const val UAD_SAVESTATS_YMD = "sz_savestats_ymd"
const val UAD_SAVESTATS_SCORE = "sz_savestats_score"
const val EFFECT_MAX = 30
const val HINT_MAX = 20

/**
 * Each SYS minimum is exactly 0.125 larger than its APP minimum, for example landscape width 5.75
 * against 5.625.
 */
const val SYS_MIN_WIDTH_LANDSCAPE = 5.75f
const val SYS_MIN_WIDTH_PORTRAIT = 2.125f
const val SYS_MIN_HEIGHT = 3.125f
const val APP_MIN_WIDTH_LANDSCAPE = 5.625f
const val APP_MIN_WIDTH_PORTRAIT = 2.0f
const val APP_MIN_HEIGHT = 3.0f

/**
 * Each HALF value is exactly half of the matching full value, for example 5.75 / 2 = 2.875, so
 * both must change together.
 */
const val SYS_MIN_WIDTH_LANDSCAPE_HALF = 2.875f
const val SYS_MIN_WIDTH_PORTRAIT_HALF = 1.0625f
const val SYS_MIN_HEIGHT_HALF = 1.5625f
const val APP_MIN_WIDTH_LANDSCAPE_HALF = 2.8125f
const val APP_MIN_WIDTH_PORTRAIT_HALF = 1.0f
const val APP_MIN_HEIGHT_HALF = 1.5f

/**
 * PTnn equals nn/64, stepping by 0.015625, so PT32 = 32/64 = 0.5 and PT64 = 1.0.
 */
const val PT00 = 0.0f
const val PT01 = 0.015625f
const val PT02 = 0.03125f
const val PT03 = 0.046875f
const val PT04 = 0.0625f
const val PT05 = 0.078125f
const val PT06 = 0.09375f
const val PT07 = 0.109375f
const val PT08 = 0.125f
const val PT09 = 0.140625f
const val PT10 = 0.15625f
const val PT11 = 0.171875f
const val PT12 = 0.1875f
const val PT13 = 0.203125f
const val PT14 = 0.21875f
const val PT15 = 0.234375f
const val PT16 = 0.25f
const val PT17 = 0.265625f
const val PT18 = 0.28125f
const val PT19 = 0.296875f
const val PT20 = 0.3125f
const val PT21 = 0.328125f
const val PT22 = 0.34375f
const val PT23 = 0.359375f
const val PT24 = 0.375f
const val PT25 = 0.390625f
const val PT26 = 0.40625f
const val PT27 = 0.421875f
const val PT28 = 0.4375f
const val PT29 = 0.453125f
const val PT30 = 0.46875f
const val PT31 = 0.484375f
const val PT32 = 0.5f
const val PT33 = 0.515625f
const val PT34 = 0.53125f
const val PT35 = 0.546875f
const val PT36 = 0.5625f
const val PT37 = 0.578125f
const val PT38 = 0.59375f
const val PT39 = 0.609375f
const val PT40 = 0.625f
const val PT41 = 0.640625f
const val PT42 = 0.65625f
const val PT43 = 0.671875f
const val PT44 = 0.6875f
const val PT45 = 0.703125f
const val PT46 = 0.71875f
const val PT47 = 0.734375f
const val PT48 = 0.75f
const val PT49 = 0.765625f
const val PT50 = 0.78125f
const val PT51 = 0.796875f
const val PT52 = 0.8125f
const val PT53 = 0.828125f
const val PT54 = 0.84375f
const val PT55 = 0.859375f
const val PT56 = 0.875f
const val PT57 = 0.890625f
const val PT58 = 0.90625f
const val PT59 = 0.921875f
const val PT60 = 0.9375f
const val PT61 = 0.953125f
const val PT62 = 0.96875f
const val PT63 = 0.984375f
const val PT64 = 1.0f

/**
 * PDnn equals nn/16, stepping by 0.0625, so PD16 = 1.0 and PD48 = 48/16 = 3.0, which matches
 * APP_MIN_HEIGHT.
 */
const val PD00 = 0.0f
const val PD01 = 0.0625f
const val PD02 = 0.125f
const val PD03 = 0.1875f
const val PD04 = 0.25f
const val PD05 = 0.3125f
const val PD06 = 0.375f
const val PD07 = 0.4375f
const val PD08 = 0.5f
const val PD09 = 0.5625f
const val PD10 = 0.625f
const val PD11 = 0.6875f
const val PD12 = 0.75f
const val PD13 = 0.8125f
const val PD14 = 0.875f
const val PD15 = 0.9375f
const val PD16 = 1.0f
const val PD17 = 1.0625f
const val PD18 = 1.125f
const val PD19 = 1.1875f
const val PD20 = 1.25f
const val PD21 = 1.3125f
const val PD22 = 1.375f
const val PD23 = 1.4375f
const val PD24 = 1.5f
const val PD25 = 1.5625f
const val PD26 = 1.625f
const val PD27 = 1.6875f
const val PD28 = 1.75f
const val PD29 = 1.8125f
const val PD30 = 1.875f
const val PD31 = 1.9375f
const val PD32 = 2.0f
const val PD33 = 2.0625f
const val PD34 = 2.125f
const val PD35 = 2.1875f
const val PD36 = 2.25f
const val PD37 = 2.3125f
const val PD38 = 2.375f
const val PD39 = 2.4375f
const val PD40 = 2.5f
const val PD41 = 2.5625f
const val PD42 = 2.625f
const val PD43 = 2.6875f
const val PD44 = 2.75f
const val PD45 = 2.8125f
const val PD46 = 2.875f
const val PD47 = 2.9375f
const val PD48 = 3.0f

const val ADBANNER_HEIGHT = 50

/**
 * MainActivity.showWebViewCloseButton compares getFullAdRunTable() against these two values. With
 * 90 it loads a page into the WebView overlay, and with 91 it draws an interstitial.
 */
const val AD_FULL_MYAD = 90
const val AD_FULL_ITAD = 91
