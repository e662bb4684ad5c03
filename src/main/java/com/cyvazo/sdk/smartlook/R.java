package com.cyvazo.sdk.smartlook;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int smartlook_blacklisted_view = 2131362870;
        public static final int smartlook_custom_name = 2131362871;
        public static final int smartlook_whitelisted_view = 2131362872;

        private id() {
        }
    }
}
