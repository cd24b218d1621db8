package com.selmelia.jyt.sdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * A page of the channel tabs.
 */
public abstract class BaseFragment extends Fragment {

    /** Reloads the page from the local store. */
    public abstract void refresh();
}
