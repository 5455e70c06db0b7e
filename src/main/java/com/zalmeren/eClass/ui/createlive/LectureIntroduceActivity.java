/*
 * Lets the user write a lecture introduction and hands it back to the calling activity. onCreate
 * reads any earlier text from the "content" extra before initView runs, so the editor can start
 * prefilled with the cursor at the end, and the soft keyboard is raised 200 ms later from a
 * one-shot Timer. The back button finishes with no result. The finish button refuses empty input
 * and otherwise returns the trimmed text under "content".
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LectureIntroduceActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private Button mSubmitBtn;
	private EditText mContentEt;
	private InputMethodManager mInputManager;
	private String content;

	private void initView() {
		mBackLl  = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText("讲座介绍");
		mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
		mSubmitBtn.setText("完成");
		mSubmitBtn.setVisibility(View.VISIBLE);
		mSubmitBtn.setTextColor(getResources().getColor(R.color.app_default_green));
		mSubmitBtn.setOnClickListener(this);

		mContentEt = (EditText) findViewById(R.id.et_content);

		// Earlier text is restored only when non-empty, and setSelection puts the cursor after its
		// last character so typing continues at the end.
		if (!TextUtils.isEmpty(content)) {
			mContentEt.setText(content);
			mContentEt.setSelection(content.length());
		}

		mInputManager = (InputMethodManager) mContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 延时弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputManager.showSoftInput(mContentEt, 0);
				// The timer fires once, and cancelling it inside the task ends the Timer's
				// background thread after that single run.
				timer.cancel();
			}
		}, 200);
	}

	private void submit() {
		String contentTemp = mContentEt.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and the activity
		// stays open.
		if (TextUtils.isEmpty(contentTemp)) {
			ToastUtil.showToast(this, "请输入讲座介绍");
			return;
		}

		Intent data = new Intent();
		data.putExtra("content", contentTemp);
		// -1 is Activity.RESULT_OK, so the caller receives the trimmed text as a successful
		// result.
		setResult(-1, data);

		SystemUtil.hideSoftKeyborad(LectureIntroduceActivity.this);
		LectureIntroduceActivity.this.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_img_btn_left:
			SystemUtil.hideSoftKeyborad(LectureIntroduceActivity.this);
			LectureIntroduceActivity.this.finish();
			break;
		case R.id.btn_actionbar_right:
			submit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leacture_introduce);
		// Read before initView, because initView uses this field to prefill the editor.
		content = getIntent().getStringExtra("content");
		initView();
	}
}
