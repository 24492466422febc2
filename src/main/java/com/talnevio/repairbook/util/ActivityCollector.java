/*
 * Keeps one shared, lazily created list of FragmentActivity objects in the order they were added.
 * The most recently added entry is treated as the current activity. Callers add an activity and
 * remove it again when it goes away. clear() finishes every entry but does not empty the list
 * itself.
 */
package com.talnevio.repairbook.util;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Activity 需要加入到堆栈里面
 * */
public class ActivityCollector {

    private static ActivityCollector instance;
    private List<FragmentActivity> mList = new ArrayList<>();

    private ActivityCollector() {

    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public synchronized static ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public FragmentActivity getCurrentActivity() {
        FragmentActivity activity = null;
        // Returns null when nothing has been added yet.
        if (mList != null && mList.size() > 0) {
            activity = mList.get(mList.size() - 1);
        }
        return activity;
    }

    public void addActivity(FragmentActivity activity) {
        // Duplicates are not checked, so adding the same activity twice stores it twice.
        mList.add(activity);
    }

    public boolean remove(FragmentActivity activity) {
        // Returns false if the activity is not in the list; with duplicates only the first
        // occurrence is removed.
        return mList.remove(activity);
    }

    public void clear() {
        // An exception thrown while finishing stops the loop, so later entries are not finished;
        // it is logged instead of rethrown.
        try {
            for (FragmentActivity activity : mList) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            LogUtils.e("", "ActivityCollector中清空activity出现异常," + e);
            e.printStackTrace();
        }
    }
}
