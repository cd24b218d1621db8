// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.exception;

/**
 * Declared by WpcfClient.connect() for callers that tell an entry-server failure apart. This
 * stand-in connects to the given host directly and has no entry server, so it never throws it.
 */
public class EntryServerConnectionException extends Exception {

    public EntryServerConnectionException(String message) {
        super(message);
    }
}
