package com.tencent.wns;

public final class R {

    /** Attribute resource identifiers */
    public static final class attr {
    }

    /** Drawable resource identifiers */
    public static final class drawable {
        public static int ic_launcher = 0x7f020000;
    }

    /** Layout resource identifiers */
    public static final class layout {
        public static int main = 0x7f030000;
    }

    /** String resource identifiers */
    public static final class string {
        public static int app_name = 0x7f040001;
        public static int hello = 0x7f040000;
    }
}
