/*
 * Stand-in for oaf.datahub.DatahubInit, which sets up the dorvovan SDK's frame transport over a
 * real link. With the test reader the link answers the SDK's requests itself (testreader.XgdDevice),
 * so there is nothing to set up.
 */
package oaf.datahub;

public class DatahubInit {
    private static DatahubInit instance;

    public static synchronized DatahubInit getInstance() {
        if (instance == null) {
            instance = new DatahubInit();
        }
        return instance;
    }

    public void uninit() {
    }
}
