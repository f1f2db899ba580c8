package com.allanix.SolitaireZero;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int font_num = 2131165306;
        public static final int ic_launcher_background = 2131165311;
        public static final int ic_launcher_foreground = 2131165312;
        public static final int icon192round = 2131165320;
        public static final int spz_back_blue = 2131165362;
        public static final int spz_back_green = 2131165363;
        public static final int spz_back_red = 2131165364;
        public static final int spz_back_wood2 = 2131165365;
        public static final int trump_com_sz = 2131165370;
        public static final int trump_simple0 = 2131165371;
        public static final int trump_simple1 = 2131165372;
        public static final int trump_simple_2020_0 = 2131165373;
        public static final int trump_simple_2020_1 = 2131165374;
        public static final int white8 = 2131165375;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 2131427356;
    }
    public static final class id {
        private id() {}
        public static final int MyGLSurfaceViewMain = 2131230726;
        public static final int admanager_parent = 2131230794;
        public static final int closebutton = 2131230851;
        public static final int root = 2131231074;
        public static final int webview = 2131231201;
        public static final int webview_all = 2131231202;
    }
    public static final class color {
        private color() {}
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034698;
        public static final int purple_500 = 2131034699;
        public static final int purple_700 = 2131034700;
        public static final int teal_200 = 2131034714;
        public static final int teal_700 = 2131034715;
        public static final int white = 2131034721;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;
    }
    public static final class raw {
        private raw() {}
        public static final int sz_card = 2131689472;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131755036;
        public static final int webview_close = 2131755172;
    }
    public static final class style {
        private style() {}
        public static final int Theme_SolitaireZero = 2131821118;
    }
}
