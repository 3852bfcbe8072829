/*
 * Stand-in for org.scf4a.EventWrite, the write events between the layers of the dorvovan SDK's
 * frame transport (oaf.datahub).
 */
package org.scf4a;

public class EventWrite {

    public enum TYPE {Data, Ack}

    public static class L0WriteDone {
    }

    public static class L0WriteFail {
    }

    public static class L1WriteDone {
    }

    public static class L1WriteFail {
    }

    public static class L2WriteDone {
        public final TYPE type;

        public L2WriteDone(TYPE type) {
            this.type = type;
        }
    }

    public static class L2WriteFail {
    }

    /** A frame to write. */
    public static class Data2Write {
        public final byte[] data;
        public final TYPE type;

        public Data2Write(byte[] data, TYPE type) {
            this.data = data;
            this.type = type;
        }
    }

    public static class CancelWrite {
    }
}
