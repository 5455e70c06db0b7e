/*
 * Feeds a pop-up list whose items are Sort or Classify beans and highlights one selected row. Sort
 * rows reuse a ClasViewLfet holder stored as the view's tag. Classify rows look up their views
 * each time and set fixed dp sizes. The highlighted row is whatever index setSelectedPosition last
 * stored, read on each getView.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Classify;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.util.DisplayUtil;

import java.util.List;

public class ClasPopLeftAdapter<T> extends BaseAdapter {

	List<T> list;
	Context ctxt;
	/**
	 * Holder of the row being bound, overwritten on each Sort bind. Inside this class, the nested
	 * ClasViewLfet below shadows the package-level class of the same name.
	 */
	ClasViewLfet vcf;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectedPosition = -1;// 选中的位置

	//自定义适配器
	public ClasPopLeftAdapter(List<T> list, Context ctxt) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItem(position) instanceof Sort) {
			Sort sort = (Sort) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(ctxt).inflate(
						R.layout.clas_left, null);
				vcf = new ClasViewLfet();
				vcf.tv = (TextView) convertView.findViewById(R.id.tv_clas_left);
				convertView.setTag(vcf);
			} else {
				vcf = (ClasViewLfet) convertView.getTag();
			}
			vcf.tv.setText(sort.getName());

			// A selected Sort row gets a white background and selected, pressed text. Other rows
			// are set back explicitly, because a recycled row may still look selected from an
			// earlier bind.
			if (selectedPosition == position) {
				vcf.tv.setSelected(true);
				vcf.tv.setPressed(true);
				convertView.setBackgroundResource(R.color.white);
			} else {
				vcf.tv.setSelected(false);
				vcf.tv.setPressed(false);
				convertView.setBackgroundResource(R.color.transparent);
			}
		}else if (getItem(position) instanceof Classify) {
			Classify classify = (Classify)getItem(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(ctxt).inflate(
						R.layout.item_listview_popwin, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.listview_popwind_tv);
			View line = convertView.findViewById(R.id.v_classify_line);
			// Row height is fixed at 49dp, and the divider is 1dp tall with 15dp side margins.
			// DisplayUtil.dip2px converts each of these sizes to pixels.
			title.setHeight(DisplayUtil.dip2px(ctxt, 49));
			title.setText(classify.getName());
			if (selectedPosition == position) {
				title.setTextColor(ctxt.getResources().getColor(R.color.gray_text_color_c9));
			}else{
				title.setTextColor(ctxt.getResources().getColor(R.color.gray_text_color_43));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(ctxt, 1));

			params.setMargins(DisplayUtil.dip2px(ctxt, 15), 0, DisplayUtil.dip2px(ctxt,
					15), 0);
			line.setLayoutParams(params);
		}

		return convertView;
	}

	/**
	 * Only stores the index; a row changes its look the next time getView runs for it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class ClasViewLfet {
		TextView tv;
	}

}
