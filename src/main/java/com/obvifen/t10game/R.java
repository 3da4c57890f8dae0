package com.obvifen.t10game;

public final class R {

    private R() {
    }
    public static final class anim {
        public static int x3dgame_waiting_anim = 0x7F010001;
        private anim() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7F040000;
        public static int activity_vertical_margin = 0x7F040001;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int app_banner = 0x7F050000;
        public static int app_icon = 0x7F050001;
        public static int dumpvideo = 0x7F05000D;
        public static int splash = 0x7F05001F;
        public static int videoblack = 0x7F050022;
        public static int x3dgame_waiting_1 = 0x7F05002B;
        private drawable() {
        }
    }

    public static final class id {
        public static int jumpbtn = 0x7F060037;
        public static int qd_iv_splash = 0x7F060042;
        public static int surfaceView = 0x7F06004A;
        public static int videolayout = 0x7F060059;
        public static int webview = 0x7F06005B;
        public static int x3dgame_waiting_dialog_layout = 0x7F060068;
        public static int x3dgame_waiting_img = 0x7F060069;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7F080000;
        public static int backgrounddialog = 0x7F080001;
        public static int video_sys_view = 0x7F080015;
        public static int x3dgame_waiting_dialog = 0x7F080019;
        public static int x3dgame_webview = 0x7F08001A;
        private layout() {
        }
    }

    public static final class string {
        // App名称配置
        public static int app_name = 0x7F090000;
        // 游戏渲染层无障碍文本
        public static int game_view_content_description = 0x7F090002;
        public static int x3dgameactivity_cancel = 0x7F090187;
        public static int x3dgameactivity_cancel_csp = 0x7F090188;
        public static int x3dgameactivity_cancel_en = 0x7F090189;
        public static int x3dgameactivity_cancel_ko = 0x7F09018B;
        public static int x3dgameactivity_cancel_th = 0x7F09018C;
        public static int x3dgameactivity_cancel_vn = 0x7F09018E;
        public static int x3dgameactivity_cancel_zh = 0x7F09018F;
        public static int x3dgameactivity_checkcheat = 0x7F090190;
        public static int x3dgameactivity_checkcheat_csp = 0x7F090191;
        public static int x3dgameactivity_checkcheat_en = 0x7F090192;
        public static int x3dgameactivity_checkcheat_ko = 0x7F090194;
        public static int x3dgameactivity_checkcheat_th = 0x7F090195;
        public static int x3dgameactivity_checkcheat_vn = 0x7F090197;
        public static int x3dgameactivity_checkcheat_zh = 0x7F090198;
        public static int x3dgameactivity_clipboard = 0x7F090199;
        public static int x3dgameactivity_clipboard_csp = 0x7F09019A;
        public static int x3dgameactivity_clipboard_en = 0x7F09019B;
        public static int x3dgameactivity_clipboard_ko = 0x7F09019D;
        public static int x3dgameactivity_clipboard_th = 0x7F09019E;
        public static int x3dgameactivity_clipboard_vn = 0x7F0901A0;
        public static int x3dgameactivity_clipboard_zh = 0x7F0901A1;
        public static int x3dgameactivity_ifsurequit = 0x7F0901A2;
        public static int x3dgameactivity_ifsurequit_csp = 0x7F0901A3;
        public static int x3dgameactivity_ifsurequit_en = 0x7F0901A4;
        public static int x3dgameactivity_ifsurequit_ko = 0x7F0901A6;
        public static int x3dgameactivity_ifsurequit_th = 0x7F0901A7;
        public static int x3dgameactivity_ifsurequit_vn = 0x7F0901A9;
        public static int x3dgameactivity_ifsurequit_zh = 0x7F0901AA;
        public static int x3dgameactivity_screenshot = 0x7F0901AB;
        public static int x3dgameactivity_screenshot_csp = 0x7F0901AC;
        public static int x3dgameactivity_screenshot_en = 0x7F0901AD;
        public static int x3dgameactivity_screenshot_fail = 0x7F0901AE;
        public static int x3dgameactivity_screenshot_fail_csp = 0x7F0901AF;
        public static int x3dgameactivity_screenshot_fail_en = 0x7F0901B0;
        public static int x3dgameactivity_screenshot_fail_ko = 0x7F0901B2;
        public static int x3dgameactivity_screenshot_fail_th = 0x7F0901B3;
        public static int x3dgameactivity_screenshot_fail_vn = 0x7F0901B5;
        public static int x3dgameactivity_screenshot_fail_zh = 0x7F0901B6;
        public static int x3dgameactivity_screenshot_ko = 0x7F0901B8;
        public static int x3dgameactivity_screenshot_th = 0x7F0901B9;
        public static int x3dgameactivity_screenshot_vn = 0x7F0901BB;
        public static int x3dgameactivity_screenshot_zh = 0x7F0901BC;
        public static int x3dgameactivity_sure = 0x7F0901BD;
        public static int x3dgameactivity_sure_csp = 0x7F0901BE;
        public static int x3dgameactivity_sure_en = 0x7F0901BF;
        public static int x3dgameactivity_sure_ko = 0x7F0901C1;
        public static int x3dgameactivity_sure_th = 0x7F0901C2;
        public static int x3dgameactivity_sure_vn = 0x7F0901C4;
        public static int x3dgameactivity_sure_zh = 0x7F0901C5;
        public static int x3dgameactivity_tips = 0x7F0901C6;
        public static int x3dgameactivity_tips_csp = 0x7F0901C7;
        public static int x3dgameactivity_tips_en = 0x7F0901C8;
        public static int x3dgameactivity_tips_ko = 0x7F0901CA;
        public static int x3dgameactivity_tips_th = 0x7F0901CB;
        public static int x3dgameactivity_tips_vn = 0x7F0901CD;
        public static int x3dgameactivity_tips_zh = 0x7F0901CE;
        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 0x7F0A0000;
        public static int AppTheme = 0x7F0A0001;
        public static int BaseUnityTheme = 0x7F0A0002;
        public static int MyDialogStyle = 0x7F0A0003;
        public static int UnityThemeSelector = 0x7F0A000F;
        public static int UnityThemeSelector_Translucent = 0x7F0A0010;
        public static int video_dialog_style = 0x7F0A0015;
        public static int x3dgame_waiting_dialog = 0x7F0A0017;
        private style() {
        }
    }

    public static final class xml {
        public static int config = 0x7F0C0001;
        public static int network_security_config = 0x7F0C0002;
        private xml() {
        }
    }
}
