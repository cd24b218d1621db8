/*
 * Reads every WebsiteConfig through DBManager's adapter and finds the one matching a region id.
 */
package com.velvotro.landing.model;

import android.content.Context;

import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.WebsiteConfig;

import java.util.List;

public class WebsiteConfigModel {

    private final Context context;

    public WebsiteConfigModel(Context mContext) {
        context = mContext;
    }

    /**
     * 拿到所有WebsiteConfig
     */
    public List<WebsiteConfig> getAllWebsiteConfigs() {
        return DBManager.getWebsiteConfigDaoAdapter().getAllWebsiteConfigs();
    }

    /**
     * Scans the list in order and returns the first entry whose region id equals the argument.
     * Returns null when none matches or regionId is null.
     */
    public WebsiteConfig getWebsiteConfig(String regionId) {
        if (regionId != null) {
            List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
            WebsiteConfig websiteConfig = null;
            int len = websiteConfigList.size();
            for (int i = 0; i < len; i++) {
                if (regionId.equals(websiteConfigList.get(i).getRegionId())) {
                    websiteConfig = websiteConfigList.get(i);
                    break;
                }
            }
            return websiteConfig;
        } else {
            return null;
        }
    }

}
