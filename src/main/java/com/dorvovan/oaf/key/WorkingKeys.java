package com.dorvovan.oaf.key;

/**
 * Work keys to load under a master key.
 */
public class WorkingKeys {

    /**
     * One work key: its index (1 PIN, 2 MAC, 3 track data), type, the key encrypted under the master
     * key and its check value.
     */
    public static class WorkingKey {
        private final int index;
        private final int type;
        private final byte[] key;
        private final byte[] checkValue;

        public WorkingKey(int index, int type, byte[] key, byte[] checkValue) {
            this.index = index;
            this.type = type;
            this.key = key;
            this.checkValue = checkValue;
        }

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }
    }
}
