/*
 * Application entry that runs the parent setup first, then initializes environment configuration,
 * then opens a local database with version 1, name "demo" and this context.
 */
package com.selmelia.jyt.demo;

import com.selmelia.jyt.demo.db.DemoDbHelper;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;

public class DemoApplication extends JytApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        JytEnvConfigs.init(this);

        DemoDbHelper.init(1, "demo", this);
    }
}
