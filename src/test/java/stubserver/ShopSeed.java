package stubserver;

import com.google.gson.JsonObject;

/**
 * Test data that the server stand-in has no command for: a coupon given to a user (otherwise coupons
 * only come as lucky-wheel prizes).
 */
public final class ShopSeed {
    private ShopSeed() {
    }

    public static void coupon(StubServer server, String phone, String id, long fen, String label) {
        synchronized (server.store) {
            JsonObject c = Json.o("CUSGIFTID", id, "START_DATE", "2020-01-01", "END_DATE", "2099-12-31", "GIFT_TYPE", label,
                    "GIFTVALUE", NativeShop.yuan(fen), "FEN", String.valueOf(fen), "USED", "0");
            server.store.users.get(phone).coupons.add(c);
        }
    }
}
