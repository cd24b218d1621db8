// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.listener;

/** Told when a logged-in session ends: lost, dropped by setSystemNetworkStatus(false) or kicked out. */
public interface DisconnectedListener {

    void onDisconnected();
}
