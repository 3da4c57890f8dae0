package com.obvifen.t10game.alpha;

public final class R {
    private R() {
    }
    public static final class drawable {
        public static int app_icon = 0x7F050001;
        public static int push_icon = 0x7F05001B;
        public static int splash = 0x7F05001F;
        private drawable() {
        }
    }

}
