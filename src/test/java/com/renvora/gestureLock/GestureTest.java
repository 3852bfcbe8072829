/*
 * Tests the gesture lock by drawing patterns on a LockPatternView with touch events. draw() works
 * out each dot's centre from the view's size and sends one stroke: a down, then moves, then an up.
 * In the first test the settings screen starts the set and check screens for a result. answer()
 * takes each started intent off the queue and feeds the child's result back with the settings
 * screen paused and then resumed. The test then checks that the gesture is set, changed to a new
 * pattern and switched off. The second test checks that a wrong pattern on the check screen is
 * refused and the right one accepted.
 */
package com.renvora.gestureLock;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.NativeAppTest;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.information.password.GesturePasswordctivity;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureTest extends NativeAppTest {

	/** Draws the dots (0..8, row by row) in one stroke on the screen's pattern view. */
	public static void draw(Activity activity, int... dots) {
		// The screen must already have been laid out, since the dot positions come from this
		// view's width and height.
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
		// The grid is a square of three cells on the view's shorter side.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		// Centres the square; in a 300x600 view the cell is 100, left is 0 and top is 150.
		float left = (view.getWidth() - 3 * cell) / 2;
		float top = (view.getHeight() - 3 * cell) / 2;
		// Every event of the stroke shares this down time, so the view sees one gesture.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Dot 5 is column 5%3=2 and row 5/3=1; in the 300x600 view that gives x=250 and y=300.
			float x = left + (dots[i] % 3 + 0.5f) * cell;
			float y = top + (dots[i] / 3 + 0.5f) * cell;
			// Event times go up one millisecond per dot, keeping the stroke in order.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == dots.length - 1) {
				// The up comes at the last dot's position and ends the pattern.
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Lets the screen that the settings screen started for a result answer it, and returns there. */
	private static void answer(ActivityController<GesturePasswordctivity> settings, Activity child) {
		// getNext takes the intent off the started queue, so the next peek in the test sees the
		// screen started after it.
		Intent started = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		// Results reach an activity between pause and resume, as they would on a device.
		settings.pause();
		shadowOf(settings.get()).receiveResult(started, shadowOf(child).getResultCode(), null);
		settings.resume();
	}

	/** Set a gesture, change it (after drawing the old one) and switch it off (after drawing the new one). */
	@Test
	public void setChangeAndDisableGesture() throws Exception {
		AccountManager.getInstance().setUserName(newPhone());
		ActivityController<GesturePasswordctivity> screen = Robolectric.buildActivity(GesturePasswordctivity.class).setup();
		GesturePasswordctivity settings = screen.get();

		click(settings, R.id.gesture_iv_switch);
		SetGestureLockActivity set = open(shadowOf(settings).peekNextStartedActivityForResult().intent);
		// Drawn twice: once to enter the pattern and once to confirm it.
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		// A matching confirmation finishes the set screen.
		assertTrue(set.isFinishing());
		answer(screen, set);
		assertTrue(LockPatternUtils.hasSetGesture(RuntimeEnvironment.getApplication()));

		click(settings, R.id.update_gesture_password);
		// Changing the gesture first asks for the old pattern.
		CheckGestureLockActivity check = open(shadowOf(settings).peekNextStartedActivityForResult().intent);
		draw(check, 0, 1, 2, 5);
		answer(screen, check);
		// Once the check has been answered, the settings screen starts the set screen for the new
		// pattern.
		SetGestureLockActivity change = open(shadowOf(settings).peekNextStartedActivityForResult().intent);
		draw(change, 6, 7, 8, 5);
		draw(change, 6, 7, 8, 5);
		answer(screen, change);
		// Row is dot/3 and column is dot%3: 6 is (2,0), 7 is (2,1), 8 is (2,2) and 5 is (1,2).
		assertEquals("[(row=2,clmn=0), (row=2,clmn=1), (row=2,clmn=2), (row=1,clmn=2)]",
				LockPatternUtils.readGestureLock(settings).toString());

		click(settings, R.id.gesture_iv_switch);
		// Switching the gesture off first asks for the current pattern.
		CheckGestureLockActivity off = open(shadowOf(settings).peekNextStartedActivityForResult().intent);
		draw(off, 6, 7, 8, 5);
		answer(screen, off);
		assertFalse(LockPatternUtils.hasSetGesture(RuntimeEnvironment.getApplication()));
	}

	/** A wrong pattern is refused: the lock stays and says so. */
	@Test
	public void wrongPatternIsRefused() throws Exception {
		AccountManager.getInstance().setUserName(newPhone());
		// Set directly on the set screen, without the settings screen.
		SetGestureLockActivity set = Robolectric.buildActivity(SetGestureLockActivity.class).setup().get();
		draw(set, 0, 3, 6, 7);
		draw(set, 0, 3, 6, 7);
		CheckGestureLockActivity check = Robolectric.buildActivity(CheckGestureLockActivity.class,
				new Intent().putExtra("from", 2)).setup().get();
		// Only the last dot differs: 8 instead of 7.
		draw(check, 0, 3, 6, 8);
		assertEquals("手势密码错误，请重试", ((TextView) check.findViewById(R.id.tv_top_tip)).getText().toString());
		assertFalse(check.isFinishing());
		// A wrong pattern starts no screen.
		assertNull(nextStarted(check));
		// Gives the screen a second after the refusal before the right pattern is drawn.
		idleFor(1000);
		draw(check, 0, 3, 6, 7);
		assertTrue(check.isFinishing());
	}
}
