package oaf.datahub.transport;

/**
 * Writes one frame to the link.
 */
public interface DataWriter {

    void setData(byte[] data);

    boolean send();
}
