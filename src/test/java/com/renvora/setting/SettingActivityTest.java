/*
 * Checks the screens reached from the main screen's about row: feedback that the test server
 * keeps, the about page's title, a FAQ row that expands, and the service agreement shown as a
 * dialog. A second test checks that empty feedback is refused. The screen helpers, the server and
 * the phone come from the superclass.
 */
package com.renvora.setting;

import android.app.Activity;
import android.view.View;

import com.renvora.information.ProfileTest;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.TestStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends ProfileTest {

    /** Feedback kept by the server; about, FAQ and the service agreement from the settings. */
    @Test
    public void feedbackAboutFaqAndAgreement() throws Exception {
        Activity settings = fromMain(R.id.rl_my_about);

        Activity feedback = open(settings, R.id.feedback);
        type(feedback, R.id.feedback_ed, "刷卡很快");
        click(feedback, R.id.submit);
        // The feedback screen closes only after the submit is answered, so the store is read once
        // it is finishing.
        waitUntil(feedback::isFinishing);
        assertEquals(Collections.singletonList("刷卡很快"), TestStore.feedback(server, phone));

        assertEquals(settings.getString(R.string.setting_aboutus), text(open(settings, R.id.aboutus), R.id.title));

        Activity faq = open(settings, R.id.commonquestions);
        click(faq, R.id.my_interests_activity_rLayout1);
        // Clicking the first FAQ row is expected to make its answer panel visible.
        assertEquals(View.VISIBLE, faq.findViewById(R.id.my_interests_activity_lLayout1).getVisibility());

        open(settings, R.id.protol);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Empty feedback is not sent. */
    @Test
    public void emptyFeedbackRefused() throws Exception {
        // Built directly rather than from the settings screen; nothing is typed, so the submit
        // meets an empty field.
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(feedback, R.id.submit);
        waitForToast(feedback.getString(R.string.input_content_til_submit));
        // A refused submit leaves the screen open and stores nothing.
        assertFalse(feedback.isFinishing());
        assertTrue(TestStore.feedback(server, phone).isEmpty());
    }
}
