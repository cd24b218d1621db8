/*
 * Reports a Results to one of two methods, chosen by whether the operation succeeded.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

public interface CommonCallback {

    void onSuccess(Results results);

    void onFailed(Results results);
}
