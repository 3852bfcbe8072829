/*
 * Stand-in for org.scf4a.EventRead, the read events of the dorvovan SDK's frame transport: raw
 * chunks (L0) and whole frames (L1).
 */
package org.scf4a;

public class EventRead {

    public static class L0ReadDone {
        private final byte[] data;

        public L0ReadDone(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class L1ReadDone {
        private final byte[] data;

        public L1ReadDone(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
