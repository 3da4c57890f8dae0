package com.obvifen.protocol_libs;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int qd_common_back_bg                   = 0x7f050043;
        public static final int qd_common_protocol_agree_btn_bg     = 0x7f050044;
        public static final int qd_common_protocol_cancel_btn_bg    = 0x7f050045;
        public static final int qd_common_protocol_dialog_l_bg      = 0x7f050046;
        public static final int qd_common_protocol_dialog_p_bg      = 0x7f050047;
    }

    public static final class id {
        private id() {}
        public static final int obvifen_common_protocol_agree_btn   = 0x7f0600ab;
        public static final int obvifen_common_protocol_back_ly     = 0x7f0600ac;
        public static final int obvifen_common_protocol_cancel_btn  = 0x7f0600ad;
        public static final int obvifen_common_protocol_content_bar = 0x7f0600ae;
        public static final int obvifen_common_protocol_content_ly  = 0x7f0600af;
        public static final int obvifen_common_protocol_content_web = 0x7f0600b0;
    }

    public static final class layout {
        private layout() {}
        public static final int qd_common_protocol_dialog           = 0x7f08002e;
    }
}
