// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf;

/** Thrown by WpcfClient.connect() when the connection or the login fails. */
public class WpcfException extends Exception {

    public WpcfException(String message) {
        super(message);
    }

    public WpcfException(String message, Throwable cause) {
        super(message, cause);
    }
}
