package stubserver;

/** Test support: an account that a tester has opened on the server stand-in, with its login password. */
public final class TestAccounts {
    private TestAccounts() {
    }

    public static void register(StubServer server, String phone, String password) {
        synchronized (server.store) {
            server.store.register(phone, Crypto.md5Base64(password));
        }
    }
}
