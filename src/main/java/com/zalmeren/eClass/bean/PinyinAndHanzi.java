/*
 * Fills two fixed lookup tables in the constructor, one for provinces and one for cities, and
 * answers each query with a single map read that falls back to the input string. The tables are
 * built again for every new instance and are only read after construction. Keys match exactly,
 * including case, spaces and punctuation.
 */
package com.zalmeren.eClass.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the province and city names that WeChat gives in pinyin ("Zhejiang", "Hangzhou") into
 * Chinese ("浙江", "杭州"), for Area's lookups. A name that is not in the tables (for example one
 * that WeChat already gave in Chinese) comes back as it was.
 */
public class PinyinAndHanzi {
    /**
     * Province table keyed by pinyin; "Shanxi" and "Shaanxi" are separate keys with different
     * values, so the caller's exact spelling decides which one is found.
     */
    private final Map<String, String> mProvinces = new HashMap<String, String>();
    /**
     * City table; Beijing, Tianjin, Shanghai and Chongqing sit in both tables, so those inputs
     * resolve to the same value in either lookup.
     */
    private final Map<String, String> mCities = new HashMap<String, String>();

    /**
     * Only place either map is written; both fields are private and final and no other method puts
     * or removes, so the tables hold exactly the entries added here.
     */
    public PinyinAndHanzi() {
        mProvinces.put("Beijing", "北京");
        mProvinces.put("Tianjin", "天津");
        mProvinces.put("Shanghai", "上海");
        mProvinces.put("Chongqing", "重庆");
        mProvinces.put("Hebei", "河北");
        mProvinces.put("Shanxi", "山西");
        mProvinces.put("Liaoning", "辽宁");
        mProvinces.put("Jilin", "吉林");
        mProvinces.put("Heilongjiang", "黑龙江");
        mProvinces.put("Jiangsu", "江苏");
        mProvinces.put("Zhejiang", "浙江");
        mProvinces.put("Anhui", "安徽");
        mProvinces.put("Fujian", "福建");
        mProvinces.put("Jiangxi", "江西");
        mProvinces.put("Shandong", "山东");
        mProvinces.put("Henan", "河南");
        mProvinces.put("Hubei", "湖北");
        mProvinces.put("Hunan", "湖南");
        mProvinces.put("Guangdong", "广东");
        mProvinces.put("Hainan", "海南");
        mProvinces.put("Sichuan", "四川");
        mProvinces.put("Guizhou", "贵州");
        mProvinces.put("Yunnan", "云南");
        mProvinces.put("Shaanxi", "陕西");
        mProvinces.put("Gansu", "甘肃");
        mProvinces.put("Qinghai", "青海");
        mProvinces.put("Taiwan", "台湾");
        // Keys with a space or an apostrophe, such as "Inner Mongolia", "Hong Kong" or "Xi'an",
        // match only input that has the same character, so "InnerMongolia" comes back unchanged.
        mProvinces.put("Inner Mongolia", "内蒙古");
        mProvinces.put("Guangxi", "广西");
        mProvinces.put("Tibet", "西藏");
        mProvinces.put("Ningxia", "宁夏");
        mProvinces.put("Xinjiang", "新疆");
        mProvinces.put("Hong Kong", "香港");
        mProvinces.put("Macau", "澳门");
        mCities.put("Beijing", "北京");
        mCities.put("Tianjin", "天津");
        mCities.put("Shanghai", "上海");
        mCities.put("Chongqing", "重庆");
        mCities.put("Shijiazhuang", "石家庄");
        mCities.put("Taiyuan", "太原");
        mCities.put("Shenyang", "沈阳");
        mCities.put("Dalian", "大连");
        mCities.put("Changchun", "长春");
        mCities.put("Harbin", "哈尔滨");
        mCities.put("Nanjing", "南京");
        mCities.put("Suzhou", "苏州");
        mCities.put("Wuxi", "无锡");
        mCities.put("Hangzhou", "杭州");
        mCities.put("Ningbo", "宁波");
        mCities.put("Wenzhou", "温州");
        mCities.put("Shaoxing", "绍兴");
        mCities.put("Jiaxing", "嘉兴");
        mCities.put("Huzhou", "湖州");
        mCities.put("Jinhua", "金华");
        mCities.put("Quzhou", "衢州");
        mCities.put("Zhoushan", "舟山");
        mCities.put("Taizhou", "台州");
        mCities.put("Lishui", "丽水");
        mCities.put("Hefei", "合肥");
        mCities.put("Fuzhou", "福州");
        mCities.put("Xiamen", "厦门");
        mCities.put("Nanchang", "南昌");
        mCities.put("Jinan", "济南");
        mCities.put("Qingdao", "青岛");
        mCities.put("Zhengzhou", "郑州");
        mCities.put("Wuhan", "武汉");
        mCities.put("Changsha", "长沙");
        mCities.put("Guangzhou", "广州");
        mCities.put("Shenzhen", "深圳");
        mCities.put("Haikou", "海口");
        mCities.put("Chengdu", "成都");
        mCities.put("Guiyang", "贵阳");
        mCities.put("Kunming", "昆明");
        mCities.put("Xi'an", "西安");
        mCities.put("Lanzhou", "兰州");
        mCities.put("Xining", "西宁");
        mCities.put("Hohhot", "呼和浩特");
        mCities.put("Nanning", "南宁");
        mCities.put("Lhasa", "拉萨");
        mCities.put("Yinchuan", "银川");
        mCities.put("Urumqi", "乌鲁木齐");
    }

    /**
     * Returns the Chinese name for a known province key, otherwise the argument itself: "Zhejiang"
     * gives "浙江", while "zhejiang" or "浙江" are not keys and come back as passed. A null argument
     * finds no entry, because no null key is stored, so null is returned.
     */
    public String getProvince(String pinyin) {
        String hanzi = mProvinces.get(pinyin);
        return hanzi != null ? hanzi : pinyin;
    }

    /**
     * Same fallback as getProvince, but against the city table: "Hangzhou" gives "杭州", while
     * "Xian" without the apostrophe is returned unchanged.
     */
    public String getCity(String pinyin) {
        String hanzi = mCities.get(pinyin);
        return hanzi != null ? hanzi : pinyin;
    }
}
