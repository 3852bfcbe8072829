/*
 * Shows the modal module's toast, alert and confirm, pressing the dialog buttons and reading each
 * callback's first answer as plain text. The alert answers OK even when its argument is not JSON,
 * and the confirm's negative button answers with the cancelTitle it was given.
 */
package com.renvora.mpos.module;

import android.app.Dialog;
import android.widget.Button;

import com.renvora.mpos.R;
import com.renvora.mpos.weex.WeexPageTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ModalModuleTest extends WeexPageTest {

    @Test
    public void showsToastAlertAndConfirm() throws Exception {
        send("modal", "toast", "{\"message\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        Answers alert = start("modal", "alert", "not json");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        assertEquals("OK", alert.all.get(0));

        Answers confirm = start("modal", "confirm", "{\"message\":\"删除?\",\"cancelTitle\":\"不了\"}");
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton)).performClick();
        assertEquals("不了", confirm.all.get(0));
    }
}
