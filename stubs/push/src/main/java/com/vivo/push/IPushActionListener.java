// Stand-in for the vivo push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.vivo.push;

public interface IPushActionListener {
    /** state 0 is success. */
    void onStateChanged(int state);
}
