// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.ioc;

import android.view.View;

import java.lang.reflect.Field;

public class ViewUtils {

    /**
     * Sets each {@link InjectView} field of target, and of its superclasses outside android.* and
     * java.*, to the view of that id under root. A field whose id is not found keeps its value.
     */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                View view = injectView == null ? null : root.findViewById(injectView.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
