package com.velvenia.game.rps.fourth;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int btn_buy=0x7f020000;
        public static final int btn_buy_over=0x7f020001;
        public static final int btn_download_selector=0x7f020002;
        public static final int btn_dw_off=0x7f020003;
        public static final int btn_dw_on=0x7f020004;
        public static final int btn_free=0x7f020005;
        public static final int btn_out=0x7f020006;
        public static final int btn_out_over=0x7f020007;
        public static final int btn_vis_off=0x7f020008;
        public static final int btn_vis_on=0x7f020009;
        public static final int btn_visit_selector=0x7f02000a;
        public static final int bu=0x7f02000b;
        public static final int buy_b=0x7f02000c;
        public static final int by=0x7f02000d;
        public static final int ex=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int ok=0x7f020010;
        public static final int sbara=0x7f020011;
        public static final int sh_bg=0x7f020012;
        public static final int top_bg=0x7f020013;
        public static final int won=0x7f020014;
    }

    public static final class id {
        public static final int action=0x7f08000a;
        public static final int buy=0x7f08001d;
        public static final int buy_1=0x7f080010;
        public static final int buy_2=0x7f080011;
        public static final int buy_3=0x7f080012;
        public static final int buy_4=0x7f080013;
        public static final int buy_5=0x7f080014;
        public static final int cancel=0x7f080007;
        public static final int cash=0x7f08000e;
        public static final int character=0x7f080000;
        public static final int charge=0x7f080001;
        public static final int close=0x7f080016;
        public static final int comma=0x7f080019;
        public static final int description=0x7f08000d;
        public static final int free_charging=0x7f080015;
        public static final int heart=0x7f080002;
        public static final int heart_counter=0x7f08000f;
        public static final int list=0x7f080008;
        public static final int menu_settings=0x7f08001e;
        public static final int money_1=0x7f080017;
        public static final int money_2=0x7f080018;
        public static final int money_3=0x7f08001a;
        public static final int money_4=0x7f08001b;
        public static final int money_5=0x7f08001c;
        public static final int ok=0x7f080006;
        public static final int rewards=0x7f08000c;
        public static final int show_0=0x7f080003;
        public static final int show_1=0x7f080004;
        public static final int show_2=0x7f080005;
        public static final int thumbnail=0x7f080009;
        public static final int title=0x7f08000b;
    }

    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int free_charge=0x7f030002;
        public static final int list_template=0x7f030003;
        public static final int shop=0x7f030004;
        public static final int shop_list_template=0x7f030005;
    }

    public static final class menu {
        public static final int activity_main=0x7f070000;
    }

    public static final class raw {
        public static final int effect_1=0x7f040000;
        public static final int effect_2=0x7f040001;
        public static final int effect_3=0x7f040002;
        public static final int effect_4=0x7f040003;
        public static final int effect_5=0x7f040004;
        public static final int game_bgm=0x7f040005;
        public static final int night_magic=0x7f040006;
    }

    public static final class string {
        public static final int ad_server=0x7f050004;
        public static final int app_name=0x7f050000;
        public static final int free_charging=0x7f050003;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
