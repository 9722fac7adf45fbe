package com.manager.umenglib;

public final class R {
    public static final class layout {
        public static final int upush_bar_image_notification = 0x7f04008b;
        public static final int upush_notification = 0x7f04008c;
    }

    public static final class id {
        public static final int notification_bar_image = 0x7f0f015e;
        public static final int notification_large_icon1 = 0x7f0f0160;
        public static final int notification_large_icon2 = 0x7f0f0164;
        public static final int notification_text = 0x7f0f0162;
        public static final int notification_title = 0x7f0f0161;
        public static final int upush_notification1 = 0x7f0f015f;
        public static final int upush_notification2 = 0x7f0f0163;
    }
}
