/*
 * Wraps a list of goods rows, each holding just an id and a name. goodsId is an int here, while
 * SearchAll and ThemeAndLecture store goods ids as long, so copying a goods id from those narrows
 * the value.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class SimpleGoods {
    private List<SimpleGoods.RowsBean> rows;

    public List<SimpleGoods.RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<SimpleGoods.RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {
        private int goodsId;
        private String name;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
