/*
 * Shows the introduction page about notifications by inflating a fixed layout, with no logic of
 * its own.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;

public class IntroNotificationsFragment extends Fragment {

    /**
     * Factory with no arguments; the fragment needs no state.
     */
    public static IntroNotificationsFragment newInstance() {
        return new IntroNotificationsFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro_notifications, container, false);
    }
}
