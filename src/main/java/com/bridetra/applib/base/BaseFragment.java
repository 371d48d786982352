package com.bridetra.applib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Fragments give their layout by getLayoutRes() or build their view in onCreateView(container, state). */
public abstract class BaseFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(container, savedInstanceState);
    }

    public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(getLayoutRes(), container, false);
    }

    protected abstract int getLayoutRes();
}
