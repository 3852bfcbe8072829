package com.renvora.mpos;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Tests of the Weex app against one server stand-in per class, the app pointed at it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WeexServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointApp() throws Exception {
        WeexTestSupport.pointAppAt(server);
    }
}
