package com.prisator.opensdk.unionpaynfc;

public final class R {

    private R() {
    }

    public final static class string {
        private string() {
        }

        public final static int app_name = 0x7f10001f;

        public final static int not_detected_nfc_tag = 0x7f10010b;

        public final static int not_init = 0x7f10010c;

        public final static int only_support_read = 0x7f100118;

        public final static int write_fail = 0x7f1002e6;
    }
}
