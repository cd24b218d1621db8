/*
 * Base fragment that sends commands to its host activity through callActivity and receives
 * activity commands through callByActivity, which by default reports them unhandled.
 */
package com.velvotro.landing.activity.fragment.call;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CallFragment extends Fragment implements CallByActivityListener{

    private CallByFragmentListener callByFragmentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting fails with ClassCastException unless the host activity implements
        // CallByFragmentListener.
        callByFragmentListener = (CallByFragmentListener)activity;
    }

    protected void callActivity(int command, Object... obj) {
        callByFragmentListener.callByFragment(command, obj);
    }

    @Override
    public boolean callByActivity(int command, Object... obj) {
        return false;
    }
}
