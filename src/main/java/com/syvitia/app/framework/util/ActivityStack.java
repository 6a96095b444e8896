/*
 * Keeps a process-wide stack of activities in a static Stack so other code can reach the most
 * recent activity or finish activities by class or all at once. Callers push an activity when it
 * starts and remove it when it ends, and peek returns the last one pushed, or null when the stack
 * is empty. Both finish loops walk an array copy, so activities that remove themselves while
 * finishing do not disturb the loop.
 */
package com.syvitia.app.framework.util;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
    private static volatile Stack<Activity> activities = new Stack<Activity>();
    private volatile static ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    private ActivityStack() {
    }

    public static void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.push(activity);
    }

    public static Activity peek() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.lastElement();
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishOthersOfClass(Class<?> cls, Activity exception) {
        try {
            // The class test is exact equality, so subclasses of cls are left running.
            for (Activity activity : activities.toArray(new Activity[activities.size()])) {
                if (activity != null && activity != exception
                        && activity.getClass().equals(cls)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void finishAll() {
        try {
            for (Activity activity : activities.toArray(new Activity[activities.size()])) {
                if (null != activity) {
                    activity.finish();
                }
            }
            // Clearing drops the references even for activities that never call remove.
            activities.clear();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
