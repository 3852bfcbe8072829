package oaf.datahub.protocol;

/**
 * Events of a firmware update over the air.
 */
public class OtaEvent {

    public enum ResultCode {
        RESULT_SUCCESS, RESULT_UPDATING, ERR_FILE_NOT_EXIST, ERR_NOT_CONNECT, ERR_NOT_SUPPORT_OTA, ERR_OTHER
    }

    /** Request to update the reader from a file. */
    public static class OtaUpdateEvent {
        private final String filePath;

        public OtaUpdateEvent(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /** Progress: percent done, bytes per second, elapsed seconds. */
    public static class ProgressInfo {
        private final int persent;
        private final int speed;
        private final int time;

        public ProgressInfo(int persent, int speed, int time) {
            this.persent = persent;
            this.speed = speed;
            this.time = time;
        }

        public int getPersent() {
            return persent;
        }

        public int getSpeed() {
            return speed;
        }

        public int getTime() {
            return time;
        }
    }

    public static class OtaResult {
        private final ResultCode resultcode;
        private final ProgressInfo info;

        public OtaResult(ResultCode resultcode, ProgressInfo info) {
            this.resultcode = resultcode;
            this.info = info;
        }

        public ResultCode getResultcode() {
            return resultcode;
        }

        public ProgressInfo getInfo() {
            return info;
        }
    }
}
