package com.renvora.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells listeners when the app as a whole comes to the foreground or leaves it. Activities report
 * onActivityVisible from onResume and onActivityNotVisible from onStop; the next activity resumes
 * before the previous one stops, so moving between screens keeps the app in the foreground.
 * Excluded activities (camera, share and payment screens started by the app itself) are skipped by
 * the gesture check that listens here.
 */
public class AppForegroundStateManager {

	public enum AppForegroundState {
		IN_FOREGROUND, NOT_IN_FOREGROUND
	}

	public interface OnAppForegroundStateChangeListener {
		void onAppForegroundStateChange(AppForegroundState newState);
	}

	private static final AppForegroundStateManager instance = new AppForegroundStateManager();

	private final List<OnAppForegroundStateChangeListener> listeners = new ArrayList<OnAppForegroundStateChangeListener>();
	private final Set<Class<?>> excludeActivities = new HashSet<Class<?>>();
	private Activity foregroundActivity;
	private AppForegroundState state = AppForegroundState.NOT_IN_FOREGROUND;

	public static AppForegroundStateManager getInstance() {
		return instance;
	}

	public void addListener(OnAppForegroundStateChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void onActivityVisible(Activity activity) {
		foregroundActivity = activity;
		setState(AppForegroundState.IN_FOREGROUND);
	}

	public void onActivityNotVisible(Activity activity) {
		if (activity == foregroundActivity) {
			foregroundActivity = null;
			setState(AppForegroundState.NOT_IN_FOREGROUND);
		}
	}

	public void addExcludeActivity(Class<?> activityClass) {
		excludeActivities.add(activityClass);
	}

	public void removeExcludeActivity(Class<?> activityClass) {
		excludeActivities.remove(activityClass);
	}

	public boolean isExcludeActivity(Activity activity) {
		return activity != null && excludeActivities.contains(activity.getClass());
	}

	private void setState(AppForegroundState newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		for (OnAppForegroundStateChangeListener listener : new ArrayList<OnAppForegroundStateChangeListener>(listeners)) {
			listener.onAppForegroundStateChange(newState);
		}
	}
}
