/*
 * Lets the user pick interest tags in a grid and sends the chosen set to the server. The tag list
 * comes from the "tags" intent extra or, if that is missing or empty, from GET_ALL_FAVORITE.
 * mChooseTags starts with the tags already marked as chosen and is then kept in step with adapter
 * callbacks through onChoose. Pressing the confirm button posts the chosen ids, broadcasts
 * INTEREST_CHOOSE on success and closes the screen.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.InterestTagAdapter;
import com.zalmeren.eClass.bean.InterestTag;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestActivity extends BaseActivity implements InterestTagAdapter.InterestTagAdapterListener, View.OnClickListener {

	private GridView mTagGv;
	private TextView mSureTv;
	/**
	 * tags is the same list the adapter displays, so adding to it and notifying the adapter
	 * updates the grid; mChooseTags holds the current selection.
	 */
	private List<InterestTag> tags,mChooseTags;
	private InterestTagAdapter mTagAdapter;
	public static final String INTEREST_CHOOSE = "interest_choose";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intersert);
		tags = (List<InterestTag>) getIntent().getSerializableExtra("tags");
		if(tags==null){
			tags = new ArrayList<InterestTag>();
		}
		mChooseTags = new ArrayList<InterestTag>();
		initView();
		if(tags!=null&&tags.size()>0){
			showData();
		}else{
			// Stores a per-user flag under a key built from the user id before the server fetch.
			SPUtils.put("ishint_user_interest_"+mLoginUser.getUserId(), true);
			getALLFavorite();
		}
	}

	private void initView() {
		mTagGv = (GridView) findViewById(R.id.gv_tag);
		mSureTv = (TextView) findViewById(R.id.tv_sure);
		mSureTv.setOnClickListener(this);
		mTagAdapter = new InterestTagAdapter<>(mContext, tags);
		mTagAdapter.setInterestTagAdapterListener(this);
		mTagGv.setAdapter(mTagAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getALLFavorite() {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken); 
		StringJsonArrayRequest<InterestTag> categoryReq = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_ALL_FAVORITE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mContext);
					}
				},
				new StringJsonArrayRequest.Listener<InterestTag>() {
					@Override
					public void onResponse(ArrayResult<InterestTag> result) {
						boolean isSuccess = Result.defaultParser(mContext, result, true);
						List<InterestTag> rtags = result.getData();
						if (isSuccess && rtags != null&&rtags.size()>0) {
							for(int i=0;i<rtags.size();i++){
								if(rtags.get(i).isChoose()){
									mChooseTags.add(rtags.get(i));
								}
							}
							// Appends into the adapter's own list so notifyDataSetChanged shows
							// the fetched tags.
							tags.addAll(rtags);
							mTagAdapter.notifyDataSetChanged();
						}
					} 
				}, InterestTag.class, params);
		addDefaultRequest(categoryReq);
	}

	private void  showData(){
		for(int i=0;i<tags.size();i++){
			if(tags.get(i).isChoose()){
				mChooseTags.add(tags.get(i));
			}
		}
		mTagAdapter.notifyDataSetChanged();
	}

	@Override
	public void onChoose(int postion, boolean choose) {
		if(choose){
			mChooseTags.add(tags.get(postion));
		}else{
			mChooseTags.remove(tags.get(postion));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sure:
			addUsersFavorite();
			break;

		default:
			break;
		}
	}

	private void addUsersFavorite() {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken); 
		// With no tag chosen, classifyIdList is left out of the request entirely.
		if(mChooseTags.size()>0){
			// comma-separated ids of the chosen tags
			String ids = "";
			for(int i=0;i<mChooseTags.size();i++){
				// The last id gets no trailing comma, so ids 3, 7 and 9 become "3,7,9".
				if(i==mChooseTags.size()-1){
					ids+=mChooseTags.get(i).getId();
				}else{
					ids+=mChooseTags.get(i).getId()+",";
				}
			}
			params.put("classifyIdList",ids);
		}
		StringJsonObjectRequest<String> categoryReq = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_USERS_FAVORITE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mContext);
					} 
				},
				new StringJsonObjectRequest.Listener<String>() {
					@Override
					public void onResponse(ObjectResult<String> result) {
						boolean isSuccess = Result.defaultParser(mContext, result, true);
						if (isSuccess) {
							Intent intent = new Intent();
							intent.setAction(INTEREST_CHOOSE);
							sendBroadcast(intent);
						}
						// The screen closes after any server response, even a failure; only a
						// network error keeps it open.
						finish();
					}  
				}, String.class, params);
		addDefaultRequest(categoryReq);
	}
}
