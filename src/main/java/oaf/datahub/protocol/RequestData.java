package oaf.datahub.protocol;

/**
 * A request to the reader: instruction code and parameters.
 */
public class RequestData {
    private final byte[] instruction;
    private final byte[] params;

    public RequestData(byte[] instruction, byte[] params) {
        this.instruction = instruction;
        this.params = params == null ? new byte[0] : params;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParams() {
        return params;
    }
}
