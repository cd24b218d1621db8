/*
 * Tells vendor ROMs apart by probing system properties that each vendor sets, plus the build
 * display string for one of them. The first check that matches wins, and anything else is OTHER.
 */
package com.selmelia.jyt.tool.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the phone runs, read from the vendors' system properties.
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI("MIUI"), EMUI("EMUI"), FLYME("Flyme"), OPPO("ColorOS"), VIVO("FuntouchOS"), OTHER("Android");

        /**
         * This is the label getName returns, which can differ from the constant's own name().
         */
        private final String name;

        ROM_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static ROM_TYPE getRomType() {
        if (!getProp("ro.miui.ui.version.name").isEmpty()) {
            return ROM_TYPE.MIUI;
        }
        if (!getProp("ro.build.version.emui").isEmpty()) {
            return ROM_TYPE.EMUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM_TYPE.FLYME;
        }
        if (!getProp("ro.build.version.opporom").isEmpty()) {
            return ROM_TYPE.OPPO;
        }
        if (!getProp("ro.vivo.os.version").isEmpty()) {
            return ROM_TYPE.VIVO;
        }
        return ROM_TYPE.OTHER;
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection; a missing class, a
     * failed call or a null value all give "", which reads as "not this ROM".
     */
    private static String getProp(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
