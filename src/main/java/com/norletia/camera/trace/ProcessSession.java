/*
 * Measures steps with the elapsed-realtime clock. startTrace stamps a name and a start time, and
 * endTrace logs the difference in milliseconds.
 */
package com.norletia.camera.trace;

import android.os.SystemClock;

import com.norletia.camera.utils.ALog;

/**
 * Times the steps of processing one frame and logs each duration.
 */
public class ProcessSession {

    public ProcessTrace startTrace(String name) {
        // elapsedRealtime only moves forward and keeps counting in deep sleep, so changes to the
        // wall clock never distort a duration.
        return new ProcessTrace(name, SystemClock.elapsedRealtime());
    }

    public void endTrace(ProcessTrace trace) {
        // A null trace logs nothing.
        if (trace != null) {
            ALog.d("ProcessSession", trace.name + ": " + (SystemClock.elapsedRealtime() - trace.startTime) + " ms");
        }
    }
}
