package com.torrarel.appbase.Helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class LayoutHelper {

    /**
     * Puts the fragment in the container in place of what is there; the transaction is committed,
     * not run at once, so it may be called while another transaction runs.
     */
    public static void setFragment(FragmentManager manager, int container, Fragment fragment){
        // commit throws IllegalStateException once the activity has saved its state, so call this
        // only while it is active.
        manager.beginTransaction().replace(container, fragment).commit();
    }
}
