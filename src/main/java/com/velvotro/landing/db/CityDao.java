/*
 * Keeps the region list in the sys_region table. addCitys replaces the whole table. The lookups
 * return every region, regions of one type, or regions whose name or pinyin contains some text.
 * All reads go through one shared row mapper that fills a City from id, name, pin_yin and type.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.velvotro.landing.entity.City;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市信息访问层
 *
 */
public class CityDao extends BasicDao2 {

    /** 获取城市信息 */
    private static final String FIND_REGION = "SELECT * FROM sys_region";
    /** 获取城市信息 */
    private static final String FIND_REGION_BY_TYPE = "SELECT * FROM sys_region where type=?";
    /**
     * AND binds before OR. A name match must have type 2, while a pin_yin match is returned
     * whatever its type.
     */
    private static final String FIND_REGION_BY_TEXT = "SELECT * FROM sys_region where type=2 and name like ? or pin_yin like ?";
    /** 删除城市信息 */
    private static final String DELETE_REGION = "DELETE FROM sys_region";

    /**
     * 获取所有城市列表
     *
     * @return
     */
    public List<City> getAllCityList() {
        // No placeholders, so the argument array is empty.
        return query(FIND_REGION, new String[0], cityMultiRowMapper);
    }

    public List<City> getCityListByType(int type) {
        // Type 0 returns an empty list without running a query.
        if (type == 0) {
            return Collections.emptyList();
        }
        return query(FIND_REGION_BY_TYPE, new String[]{String.valueOf(type)}, cityMultiRowMapper);
    }

    public List<City> getCityListByText(String text) {
        if (Validators.isEmpty(text)) {
            return Collections.emptyList();
        }
        // Both placeholders get the text wrapped in %, so "bei" becomes "%bei%" and matches
        // anywhere in the field. Any % or _ in the text also acts as a wildcard.
        return query(FIND_REGION_BY_TEXT, new String[]{
                "%" + text + "%",
                "%" + text + "%",
        }, cityMultiRowMapper);
    }

    /**
     * Set when the DAO is constructed, so it exists before any query method runs.
     */
    private MultiRowMapper<City> cityMultiRowMapper = new MultiRowMapper<City>() {
        @Override
        public City mapRow(Cursor cursor, int rowNum) throws SQLException {
            City city = new City();
            city.setId(cursor.getString(cursor.getColumnIndex("id")));
            city.setName(cursor.getString(cursor.getColumnIndex("name")));
            city.setPinyin(cursor.getString(cursor.getColumnIndex("pin_yin")));
            city.setType(cursor.getInt(cursor.getColumnIndex("type")));
            return city;
        }
    };

    /**
     * 插入(先全部删除)城市
     *
     * @param cityList
     */
    public void addCitys(List<City> cityList) {
        // A null or empty list leaves the table as it is.
        if (!Validators.isEmpty(cityList)) {
            // Clears every region, not just the ones being replaced.
            deleteCitys();

            List<ContentValues> values = new ArrayList<ContentValues>();
            for (City city : cityList) {
                // Null entries are skipped. A list of only nulls still empties the table and then
                // inserts nothing.
                if (city != null) {
                    values.add(city.toContentValues());
                }
            }

            insertBatch("sys_region", null, values);
        }
    }

    /**
     * 删除城市
     */
    private void deleteCitys() {
        // No conditions are added, so the statement deletes every row.
        SqlCreator sqlCreator = new SqlCreator(DELETE_REGION, false);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }


}
