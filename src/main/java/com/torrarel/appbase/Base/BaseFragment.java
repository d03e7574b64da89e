package com.torrarel.appbase.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment whose subclass names its layout in Layout() and is given Start() once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected int layout;
    /**
     * Kept after the view is destroyed, so late network callbacks still find their views.
     */
    private View view;

    public abstract void Layout();
    public abstract void Start();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the inflate below, which reads the layout id it sets.
        Layout();
        view = inflater.inflate(layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called only after onCreateView has stored the view, so findViewById works inside Start.
        Start();
    }

    public <T extends View> T findViewById(int id){
        // Before onCreateView the view is null, so this call throws.
        return view.findViewById(id);
    }
}
