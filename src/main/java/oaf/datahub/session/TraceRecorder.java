package oaf.datahub.session;

import java.util.LinkedList;

/**
 * Keeps the most recent instructions and answers exchanged with the reader, for diagnosis.
 */
public class TraceRecorder {
    private static final int MAX_RECORDS = 100;
    private static final TraceRecorder instance = new TraceRecorder();
    private final LinkedList<byte[]> records = new LinkedList<>();

    public static TraceRecorder getInstance() {
        return instance;
    }

    public synchronized void record(byte[] data) {
        records.add(data);
        if (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }
}
