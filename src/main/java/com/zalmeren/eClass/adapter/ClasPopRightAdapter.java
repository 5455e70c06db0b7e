/*
 * Turns a generic list into clas_right rows that show each Sort's name. A row is inflated only
 * when convertView is null; otherwise the recycled row is refilled.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Right-hand list of the classify popup: the second-level Sort items of the chosen left item.
 */
public class ClasPopRightAdapter<T> extends BaseAdapter {

	/**
	 * The list is held as passed in, so changing its contents and calling notifyDataSetChanged
	 * changes the shown items.
	 */
	List<T> list;
	Context ctxt;

	public ClasPopRightAdapter(List<T> list, Context ctxt) {
		this.list = list;
		this.ctxt = ctxt;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctxt).inflate(R.layout.clas_right, parent, false);
		}
		// Items that are not Sort leave the row's text untouched.
		if (getItem(position) instanceof Sort) {
			Sort sort = (Sort) getItem(position);
			TextView tv = ViewHolder.get(convertView, R.id.tv_clas_right);
			tv.setText(sort.getName());
		}
		return convertView;
	}
}
