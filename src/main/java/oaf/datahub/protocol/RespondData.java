package oaf.datahub.protocol;

/**
 * The reader's answer to a request (empty when it never answered).
 */
public class RespondData {
    private final byte[] instruction;
    private final byte[] respond;

    public RespondData(byte[] instruction, byte[] respond) {
        this.instruction = instruction;
        this.respond = respond;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getRespond() {
        return respond;
    }
}
