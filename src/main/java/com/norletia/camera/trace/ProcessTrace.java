/*
 * An immutable name and start stamp. Its constructor is package-private, so only code in this
 * package creates one, and endTrace reads it back.
 */
package com.norletia.camera.trace;

/**
 * One timed step of a ProcessSession.
 */
public class ProcessTrace {
    final String name;
    final long startTime;

    ProcessTrace(String name, long startTime) {
        this.name = name;
        this.startTime = startTime;
    }
}
