/*
 * Inflates the loading_screen layout as this fragment's whole view and keeps it in a field; there
 * is no other logic, state or listener.
 */
package com.selsario.basemarkgpu.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selsario.basemarkgpu.R;

public class LoadingScreenFragment extends Fragment {

    private View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view to container itself; attaching
        // here as well would add it twice.
        myView  = inflater.inflate(R.layout.loading_screen, container, false);
        return myView;
    }
}
