package oaf.datahub.aio;

/**
 * The lowest write layer: one chunk to the link. write() reports whether the write was started;
 * completion is posted as EventWrite.L0WriteDone or L0WriteFail.
 */
public interface WriteL0 {

    void setData(byte[] data);

    boolean write();
}
