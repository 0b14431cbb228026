package com.fenbevia.novaindirici;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int nova_bg = 0x7f050043;
        public static int nova_bg2 = 0x7f050044;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int avatar = 0x7f07004f;
        public static int nova_logo = 0x7f07006b;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Nova = 0x7f0f010f;
    }
}
