// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/** Type of a value kept by PreferenceModel.saveSystemProperties. */
public enum Types {
    STRING
}
