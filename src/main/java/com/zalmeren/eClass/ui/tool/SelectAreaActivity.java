/*
 * Shows one level of areas at a time and reuses the same list and adapter for each level. Each tap
 * records the chosen id for that level and then either finishes with the result or moves down one
 * level. mAreaType tracks the level being shown. Leaving through the back button finishes with no
 * result set.
 */
package com.zalmeren.eClass.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Area;
import com.zalmeren.eClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an area level by level: it lists the areas under "area_parent_id" (of the level
 * "area_type", 2 = province), goes down one level on each choice, and returns once the next level
 * would be "area_deep". The result carries "province_id" and "city_id" (0 for a level not chosen).
 */
public class SelectAreaActivity extends BaseActivity {
    public static final int TYPE_PROVINCE = 2;
    public static final int TYPE_CITY = 3;

    private int mAreaType;
    private int mAreaDeep;
    private int mProvinceId = 0;
    private int mCityId = 0;

    private TextView mTitleTv;
    private ArrayAdapter<String> mAdapter;
    /**
     * mAreas and mAreaNames are filled together, so a row's position indexes both.
     */
    private final List<Area> mAreas = new ArrayList<>();
    private final List<String> mAreaNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);

        mAreaType = getIntent().getIntExtra("area_type", TYPE_PROVINCE);
        int parentId = getIntent().getIntExtra("area_parent_id", 1);
        // With the default depth 4 and a start at level 2: picking a province gives 2 + 1 = 3,
        // less than 4, so the cities are shown; picking a city gives 3 + 1 = 4, so the result is
        // returned.
        mAreaDeep = getIntent().getIntExtra("area_deep", TYPE_CITY + 1);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

        ListView listView = (ListView) findViewById(R.id.lv_area);
        // The adapter holds mAreaNames itself, so the list is refilled in place rather than
        // replaced.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mAreaNames);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAreaSelected(mAreas.get(position));
            }
        });

        showAreas(parentId);
    }

    private void showAreas(int parentId) {
        // Any level other than 2 gets the city title.
        mTitleTv.setText(mAreaType == TYPE_PROVINCE ? R.string.select_area_province : R.string.select_area_city);
        mAreas.clear();
        mAreaNames.clear();
        List<Area> areas = Area.getAreasByParentId(parentId);
        // Null from the lookup is treated as no areas, which gives an empty list.
        if (areas != null) {
            mAreas.addAll(areas);
        }
        for (Area area : mAreas) {
            mAreaNames.add(area.getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onAreaSelected(Area area) {
        // A pick at any level other than 2 or 3 records no id, though it can still move down a
        // level.
        if (mAreaType == TYPE_PROVINCE) {
            mProvinceId = area.getId();
        } else if (mAreaType == TYPE_CITY) {
            mCityId = area.getId();
        }
        // 下一级已到限定深度, 或者没有下一级, 返回结果
        List<Area> children = Area.getAreasByParentId(area.getId());
        // The result is also returned as soon as the chosen area has no children, whatever the
        // depth; for example, a province with no cities returns city_id 0.
        if (mAreaType + 1 >= mAreaDeep || children == null || children.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("province_id", mProvinceId);
            data.putExtra("city_id", mCityId);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        mAreaType++;
        // The chosen area becomes the parent of the next level shown.
        showAreas(area.getId());
    }
}
