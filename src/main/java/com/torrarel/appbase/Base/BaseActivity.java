/*
 * Base activity that keeps the most recently created or resumed instance in a static field, lets a
 * new screen finish the one before it, and holds back UI work until the activity is in the
 * foreground. isRunning is true only between onResume and onPause. Outside that window, requests
 * to show a dialog, dismiss a dialog or place a fragment are queued. The next onResume replays the
 * queues in a fixed order: shows, then dismissals, then fragments.
 */
package com.torrarel.appbase.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Helpers.LayoutHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate to whichever instance was current at that moment; it stays null for the
     * first activity created in the process.
     */
    public BaseActivity previousActivity;
    public static BaseActivity currentActivty;

    /**
     * Open new Activity
     */
    public void OpenActivity(Class<? extends Activity> activityClass){
        Intent i = new Intent(this, activityClass);
        startActivity(i);
    }
    /**
     * Each pair becomes a string extra. If a key repeats, only its last value is kept, because
     * Intent extras are stored by key.
     */
    public void OpenActivity(Class<? extends Activity> activityClass, ArrayList<Pair<String, String>> extras){
        Intent i = new Intent(this, activityClass);

        for (Pair<String, String> data:extras){
            i.putExtra(data.first, data.second);
        }

        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Save and check current Activity

        try{
            // The static field still names the activity that was current before this one, so it is
            // saved as previous before being overwritten below.
            if (currentActivty != null){
                previousActivity = currentActivty;
            }
        }catch (Exception ignore){}

        currentActivty = this;
    }

    // Quit Previous Activty
    public void FinishPreviousActivity(){
        // Finishes the activity recorded when this one was created, even if other activities have
        // been created since.
        if (previousActivity == null) return;
        previousActivity.finish();
    }


    // Auto queue Dialogs to open When the Activity is resumed

    private boolean isRunning;
    private ArrayList<DialogFragment> toShowDialog = new ArrayList<>();
    /**
     * isRunning starts false, so a dialog requested before the first onResume is queued rather
     * than shown.
     */
    public void EnqueueDialog(DialogFragment dialog){
        if (isRunning){
            dialog.show(getSupportFragmentManager(), "");
        }
        else toShowDialog.add(dialog);
    }

    private ArrayList<DialogFragment> toRemoveDialog = new ArrayList<>();


    public void EnqueueDismissDialog(DialogFragment dialog){
        if (isRunning){
            dialog.dismiss();
        }else toRemoveDialog.add(dialog);
    }

    private ArrayList<Pair<Fragment, Integer>> toAddFragmentList = new ArrayList<>();
    public void setFragment(Fragment fragment, int layout){
        if (isRunning){
            LayoutHelper.setFragment(getSupportFragmentManager(), layout, fragment);
        }else toAddFragmentList.add(new Pair<>(fragment, layout));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, the enqueue methods and setFragment queue their work
        // instead of acting.
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Save and check current Activity
        currentActivty = this;

        isRunning = true;

        // Show Dialogs
        if (toShowDialog != null){
            // Each shown dialog is removed and i is stepped back, so the loop always reads index 0
            // until the list is empty. With two queued dialogs, i goes 0, -1, 0, -1, and the loop
            // exits when the size reaches 0.
            for (int i=0; i<toShowDialog.size(); i++){
                DialogFragment f = toShowDialog.get(i);
                f.show(getSupportFragmentManager(), "");
                toShowDialog.remove(f);
                i--;
            }
        }
        if (toRemoveDialog != null){
            for (int i=0;i<toRemoveDialog.size();i++){
                DialogFragment f = toRemoveDialog.get(i);
                f.dismiss();
                toRemoveDialog.remove(f);
                i--;
            }
        }

        // Add Fragments
        if (toAddFragmentList != null){
            // Iterator.remove drops each pending fragment as it is placed, so a later resume does
            // not place it again.
            Iterator<Pair<Fragment, Integer>> it = toAddFragmentList.iterator();
            while (it.hasNext()){
                Pair<Fragment, Integer> f = it.next();
                LayoutHelper.setFragment(getSupportFragmentManager(), f.second, f.first);
                it.remove();
            }
        }
    }

}
