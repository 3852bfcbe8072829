/*
 * Closes activities from the list returned by ActivityLifecycleHelper.getActivities(), treated as
 * a stack whose newest activity is at the end; the loops that close pages walk from the end
 * downward. Weex pages are identified by the instance id of a WXPageActivity. Every method only
 * calls finish() and never changes the list itself.
 */
package com.renvora.mpos.weex;

import android.app.Activity;
import android.text.TextUtils;

import com.renvora.mpos.swipeback.ActivityLifecycleHelper;
import com.renvora.mpos.ui.login.LoginActivity;
import com.renvora.mpos.ui.main.MainBottomActivity;

import java.util.ArrayList;
import java.util.List;

public class WeexPageRouter {
    /**
     * 回退到指定实例id的page，关闭其上的所有页面
     * @param instanceId 目标页面的实例id
     * @return 是否找到目标页面
     */
    public static boolean popToPage(String instanceId){
        boolean flag = false;
        if (TextUtils.isEmpty(instanceId)) {
            return false;
        } else {
            int findIndex = 0;
            List<Activity> activities = ActivityLifecycleHelper.getActivities();
            // The scan starts at the bottom, so if two pages share the id, the lowest one is the
            // target and everything above it is closed.
            for (int i = 0;i<activities.size();i++) {
                Activity activity = activities.get(i);
                if (activity instanceof WXPageActivity){
                    String currentInstanceId = ((WXPageActivity)activity).getInstanceId();
                    if (instanceId.equals(currentInstanceId)){
                        flag = true;
                        findIndex = i;
                        break;
                    }
                }
            }
            if (!flag){
                return flag;
            }
            // Finishes from the top down to just above the match; with 5 activities and the match
            // at index 1, indexes 4, 3 and 2 are finished. Activities that are already finishing
            // are skipped.
            for (int i = activities.size()-1;i> findIndex;i--){
                if (!activities.get(i).isFinishing()){
                    activities.get(i).finish();
                }
            }
            return true;
        }
    }

    /**
     * 返回到首页
     */
    public static void popToHomePage(){
        List<Activity> activities = ActivityLifecycleHelper.getActivities();
        // Finishes every activity from the top until it reaches the first MainBottomActivity or
        // LoginActivity, which stays open; if neither is present, the whole list is finished.
        for (int i = activities.size()-1;i>=0;i--){
            Activity activity = activities.get(i);
            if (activity instanceof MainBottomActivity || activity instanceof LoginActivity) {
                break;
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 删除指定的weex页面
     * @param weexPages weex页面的实例id集合
     */
    public static void deletePages(List<String> weexPages){
        if (weexPages == null || weexPages.size() == 0) return;
        List<Activity> activities = ActivityLifecycleHelper.getActivities();
        // Matches are collected in a first pass and finished in a second, so finish() is never
        // called during the scan.
        List<Activity> willFinished = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity instanceof WXPageActivity){
                String currentInstanceId = ((WXPageActivity)activity).getInstanceId();
                // contains() compares with equals, so a page whose instance id is null is closed
                // only if the list holds a null.
                if (weexPages.contains(currentInstanceId)){
                    willFinished.add(activity);
                }
            }
        }
        for (Activity activity : willFinished) {
            activity.finish();
        }
    }

    /**
     * 删除指定数量的页面
     */
    public static void deletePageCount(int count){
        List<Activity> activities = ActivityLifecycleHelper.getActivities();
        if (activities != null && activities.size() != 0) {
            int size = activities.size();
            // A count equal to or larger than the stack size closes nothing, rather than emptying
            // the stack.
            if (count >= size) return;
            int goDown = 0 , to = size-1;
            // to > 0 keeps index 0 open; with size 4 and count 2, indexes 3 and 2 are finished. A
            // count of zero or below finishes nothing.
            while (to>0 && goDown<count && to < activities.size()){
                activities.get(to).finish();
                to --;
                goDown ++;
            }
        }
    }
}
