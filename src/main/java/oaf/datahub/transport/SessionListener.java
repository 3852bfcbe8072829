package oaf.datahub.transport;

/**
 * Told when the reader has acknowledged a request and its answer is awaited.
 */
public interface SessionListener {

    void onWaitData();
}
