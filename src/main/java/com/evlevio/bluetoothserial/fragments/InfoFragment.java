/*
 * Static information screen: the fragment only inflates fragment_info, keeps no state, and has the
 * no-argument constructor the fragment manager needs to recreate it.
 */
package com.evlevio.bluetoothserial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evlevio.bluetoothserial.R;

public class InfoFragment extends Fragment {

    public InfoFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
