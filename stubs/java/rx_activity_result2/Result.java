// Stand-in for RxActivityResult's answer (not served by any registry): the result code and the data that the started activity gave back.
package rx_activity_result2;

import android.content.Intent;

public class Result<T> {

    private final int resultCode;
    private final Intent data;

    public Result(T targetUI, int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
