/*
 * Writes a marker line through LogUtil, opens LogListActivity and waits until its RecyclerView
 * adapter lists exactly one file, the current log file. Clicking that row yields an intent that
 * builds LogDetailActivity, whose text must contain the marker and whose title must be the file
 * name. It runs with the plain Robolectric runner and no server.
 */
package com.renvora.mpos.ui.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvora.mpos.R;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug log list shows the day's log file and the detail screen shows what was logged.
 */
@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {

    @Test
    public void listAndDetailShowTheLog() throws Exception {
        LogUtil.d("log viewer check 42");
        LogListActivity list = Robolectric.buildActivity(LogListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_log_list);
        // Expecting exactly one row means the current log file must be the only log file present
        // in this test.
        WeexTestSupport.waitFor("the log files", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1080 by 1920 makes it create its row views, which
        // getChildAt(0) then reads and clicks.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        String name = LogToFileUtils.getCurrentLogFile().getName();
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_log)).getText().toString());

        WeexTestSupport.click(rows.getChildAt(0));
        Intent detail = shadowOf(list).getNextStartedActivity();
        LogDetailActivity shown = Robolectric.buildActivity(LogDetailActivity.class, detail).setup().get();
        TextView text = shown.findViewById(R.id.tv_log_detail);
        WeexTestSupport.waitFor("the log text", () -> text.getText().toString().contains("log viewer check 42"));
        WeexTestSupport.waitFor("the file name as title",
                () -> name.equals(((TextView) shown.findViewById(R.id.title)).getText().toString()));
    }
}
