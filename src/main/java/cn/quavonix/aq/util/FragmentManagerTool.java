/*
 * Static helpers over a support FragmentManager: one swaps a fragment into a container as a step
 * that Back can undo, and the other undoes the newest step.
 */
package cn.quavonix.aq.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentManagerTool {

    public static void popBackStackFragment(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    /**
     * Shows fragment in the container; Back returns to what the container showed before.
     */
    public static void addToBackStackFragment(FragmentManager fragmentManager, Fragment fragment,
                                              int containerId) {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.replace(containerId, fragment);
        // The step is recorded without a name. Without this record, Back would leave the activity
        // instead of restoring the replaced fragment.
        tx.addToBackStack(null);
        tx.commit();
    }
}
