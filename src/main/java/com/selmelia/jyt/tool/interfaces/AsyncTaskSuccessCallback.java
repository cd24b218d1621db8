/*
 * Called from BaseHttpTask.onPostExecute with a successful Results and its object.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

public interface AsyncTaskSuccessCallback {

    void successCallback(Results results);
}
