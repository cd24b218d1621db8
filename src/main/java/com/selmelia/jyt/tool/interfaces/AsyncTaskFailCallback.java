/*
 * Called from BaseHttpTask.onPostExecute with a failed Results and its message.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

public interface AsyncTaskFailCallback {

    void failCallback(Results results);
}
