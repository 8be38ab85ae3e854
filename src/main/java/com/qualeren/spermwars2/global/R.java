package com.qualeren.spermwars2.global;

public final class R {
    private R() {}
    public static final class string {
        private string () {}
        /**
         * Application name.
         */
        public static int app_name=2131492865;
    }
    public static final class layout {
        private layout () {}
        public static int custom_notification = 2131361796;
        public static int main= 2131361797;
    }
    public static final class id {
        private id () {}
        public static int mainFrameLayout= 2131230783;
        public static int game_gl_surfaceview= 2131230773;
        public static int textField=2131230812;
        public static int noti_icon = 2131230786;
        public static int noti_message = 2131230787;
        public static int noti_sender = 2131230788;
        public static int noti_time = 2131230789;
    }
    public static final class drawable {
        private drawable() {}
        public static int icon = 2131165207;
    }

}
