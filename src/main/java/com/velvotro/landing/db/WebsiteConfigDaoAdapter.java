/*
 * Keeps per-region website configuration rows in the website_config table. Callers can wipe the
 * table, insert configs, or update existing rows matched on region_id, and read them back as a
 * list, a map keyed by region id, or a single entry. Every read goes through MultiWebSiteConfig,
 * which copies six named columns into a new WebsiteConfig.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.WebsiteConfig;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebsiteConfigDaoAdapter extends BasicDao2{
	private static final String FIND_ALL = "select * from website_config";


	public void removeAllWebsiteConfigs() {
		// A null where clause and null arguments delete every row.
		delete("website_config", null, null);
	}
	
	public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		if (websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		
		for (WebsiteConfig websiteConfig : websiteConfigs) {
			// Each config is inserted with its own call, one row at a time.
			insert("website_config", null, websiteConfig.toContentValues());
		}
	}
	
	public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs) {
		if (websiteConfigs == null || websiteConfigs.length == 0) {
			return;
		}
		
		for (WebsiteConfig websiteConfig : websiteConfigs) {
			ContentValues contentValues = websiteConfig.toContentValues();
			// region_id is dropped from the values and used only in the WHERE clause, so the key
			// is matched, not rewritten; a config with no matching row changes nothing and is not
			// inserted.
			contentValues.remove("region_id");
			update("website_config", contentValues, "region_id=?", new String[]{websiteConfig.getRegionId()});
		}
	}
	
	public List<WebsiteConfig> getAllWebsiteConfigs() {
		return query(FIND_ALL, null, new MultiWebSiteConfig());
	}
	
	public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
		Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String, WebsiteConfig>();
		List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
		// Null entries are skipped; when two rows share a region id, the later one in the list
		// replaces the earlier.
		for (WebsiteConfig websiteConfig : websiteConfigList) {
			if (websiteConfig != null) {
				regionId2WebsiteConfigMap.put(websiteConfig.getRegionId(), websiteConfig);
			}
		}
		return regionId2WebsiteConfigMap;
	}
	
	public WebsiteConfig getWebSiteConfig(String regionId) {
		// An empty region id returns null without querying.
		if (Validators.isEmpty(regionId)) {
			return null;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_ALL, false);
		sqlCreator.and("region_id = ?", regionId, true);
		
		return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<WebsiteConfig>() {

			@Override
			public WebsiteConfig mapRow(Cursor rs) throws SQLException {
				// The row number 1 is ignored by the mapper.
				return new MultiWebSiteConfig().mapRow(rs, 1);
			}
		});
	}
	
	private class MultiWebSiteConfig implements MultiRowMapper<WebsiteConfig> {

		@Override
		public WebsiteConfig mapRow(Cursor rs, int num) throws SQLException {
			WebsiteConfig websiteConfig = new WebsiteConfig();
			
			websiteConfig.setRegionId(rs.getString(rs.getColumnIndex("region_id")));
			websiteConfig.setRegionName(rs.getString(rs.getColumnIndex("region_name")));
			websiteConfig.setMpUrl(rs.getString(rs.getColumnIndex("mp_url")));
			websiteConfig.setOpenUrl(rs.getString(rs.getColumnIndex("open_url")));
			websiteConfig.setWeixinServerUrl(rs.getString(rs.getColumnIndex("weixin_server_url")));
			websiteConfig.setWeixinUrl(rs.getString(rs.getColumnIndex("weixin_url")));
			
			return websiteConfig;
		}
		
	}
	
	private class MapWebSiteConfig implements MapRowMapper<String, WebsiteConfig> {

		@Override
		public String mapRowKey(Cursor rs, int num) throws SQLException {
			return rs.getString(rs.getColumnIndex("region_id"));
		}

		@Override
		public WebsiteConfig mapRowValue(Cursor rs, int num) throws SQLException {
			return new MultiWebSiteConfig().mapRow(rs, num);
		}
		
	}
}
