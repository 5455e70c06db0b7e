package com.zalmeren.eClass.bean;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区（国家、省、市、区）。The rows come with the bundled database (eclass.db); each area points
 * to the area above it through parent_id. type: 1 国家, 2 省, 3 市, 4 区县.
 */
@DatabaseTable(tableName = "tb_area")
public class Area {
    public static final int TYPE_PROVINCE = 2;
    public static final int TYPE_CITY = 3;

    @DatabaseField(id = true)
    private int id;
    @DatabaseField(columnName = "parent_id")
    private int parentId;
    @DatabaseField
    private int type;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private static Dao<Area, Integer> getDao() throws SQLException {
        SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        return helper.getDao(Area.class);
    }

    /**
     * The areas one level below parentId, or an empty list.
     */
    public static List<Area> getAreasByParentId(int parentId) {
        try {
            return getDao().queryBuilder().where().eq("parent_id", parentId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Area>();
    }

    private static Area getAreaByName(int type, String name) {
        try {
            // "浙江" finds "浙江省", "杭州" finds "杭州市"
            return getDao().queryBuilder().where().eq("type", type).and()
                    .like("name", new SelectArg(name + "%")).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Area getAreaById(int id) {
        try {
            return getDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id of the province of this name, or 0.
     */
    public static int getProvinceId(String name) {
        Area area = getAreaByName(TYPE_PROVINCE, name);
        return area == null ? 0 : area.getId();
    }

    /**
     * The id of the city of this name, or 0.
     */
    public static int getCityId(String name) {
        Area area = getAreaByName(TYPE_CITY, name);
        return area == null ? 0 : area.getId();
    }

    /**
     * "省 市" for the two ids; a part whose id is unknown is left out.
     */
    public static String getProvinceCityString(int provinceId, int cityId) {
        Area province = getAreaById(provinceId);
        Area city = getAreaById(cityId);
        StringBuilder sb = new StringBuilder();
        if (province != null) {
            sb.append(province.getName());
        }
        if (city != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(city.getName());
        }
        return sb.toString();
    }
}
