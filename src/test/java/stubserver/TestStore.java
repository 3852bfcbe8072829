package stubserver;

import java.util.List;

/** What tests read from or give to the server stand-in's store that no command of the app reaches. */
public final class TestStore {
    private TestStore() {
    }

    /** The feedback the merchant has sent. */
    public static List<String> feedback(StubServer server, String phone) {
        return server.store.users.get(phone).feedback;
    }

    /** Gives the merchant a coupon worth that many fen, as the server's campaigns do. */
    public static void coupon(StubServer server, String phone, long fen) {
        server.store.users.get(phone).coupons.add(Json.o("CUSGIFTID", server.store.id("Q"), "START_DATE", "2026-01-01",
                "END_DATE", "2099-12-31", "GIFT_TYPE", "代金券", "GIFTVALUE", NativeShop.yuan(fen), "FEN", String.valueOf(fen), "USED", "0"));
    }

    /** Gives the merchant a new notice, as the server's notices come. */
    public static void notice(StubServer server, String phone, String title, String content) {
        server.store.users.get(phone).message("1", title, content);
    }
}
