/*
 * Edits a comma-separated list of tags for a lecture or, when the "isSource" extra is true, for a
 * shared resource, and returns it to the caller under "keyword". Typing drives suggestion requests
 * through the TextWatcher: the tag after the last comma becomes the query, and text ending in a
 * comma sends an empty query. Responses fill the FlowLayout. A tapped suggestion comes back
 * through onTagName, which merges it into the text; its setText fires the watcher again, and
 * isTagInput tells the watcher that this edit came from a suggestion. submit checks count,
 * duplicates and length before finishing.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Tag;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LectureTagActivity extends BaseActivity implements
		View.OnClickListener, FlowLayout.FlowLayouyListener {
	/**
	 * Upper bound on the characters in one tag, checked in submit; a 17-character tag is refused.
	 */
	private static final int TAG_MAX_NUM = 16;  //标签字数最大数
	/**
	 * Upper bound on the number of tags, checked in submit and in onTagName.
	 */
	private static final int TAG_MAX_LENGTH = 4;  //标签个数最大数

	private TextView mTitleTv;
	private LinearLayout mBackLl;
	private Button mSubmitBtn;
	private EditText mTagNameEt;
	private FlowLayout mTagfl;
	/**
	 * Set by onTagName just before its setText, so the watcher's next pass keeps the comma a
	 * suggestion brings in; the watcher then clears it.
	 */
	private boolean isTagInput = false;
	private List<String> mRecommendTags;  //系统或自己添加的标签
	private boolean mIsSourceTag = false; //判断是资源标签还是直播标签
	/**
	 * Bumped by every request, and each response is applied only if its captured value is still
	 * the newest. Typing "a" then "ab" issues requests 1 and 2, so a late reply to request 1 is
	 * dropped.
	 */
	private int mTagRequestSeq = 0;

	private void initView() {
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText(getResources().getString(R.string.tag));
		mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
		mSubmitBtn.setVisibility(View.VISIBLE);
		mSubmitBtn.setText(getResources().getString(R.string.finish_select));
		mSubmitBtn.setTextColor(getResources().getColor(R.color.app_default_green));
		mTagNameEt = (EditText) findViewById(R.id.dt_tag_name);
		mTagfl = (FlowLayout) findViewById(R.id.fl_lecture_tag);
		mTagfl.setFlowLayouyListener(this);
		mBackLl.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mRecommendTags = new ArrayList<String>();

		mTagNameEt.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This is the span of the new text, also when it replaces a selection. For
				// example, pasting two chars at index 3 gives 3..5.
				selectionStart = start;
				selectionEnd = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable text) {
				if (TextUtils.isEmpty(text.toString())) {
					isTagInput = false;
					getTag("");
					return;
				}

				// Only edits not made by onTagName are filtered. An insert of two or more
				// characters containing an emoji is removed as a whole, and a single typed comma
				// is removed.
				if (!isTagInput) {
					// 超过1个字符,输入多个
					if (selectionEnd - selectionStart >= 2
							&& StringUtils.containsEmoji(text.toString().substring(
									selectionStart, selectionEnd))) {
						ToastUtil.showToast(LectureTagActivity.this, "标签不可使用表情");
						StringBuffer sb = new StringBuffer(text.toString());
						sb.replace(selectionStart, selectionEnd, "");
						// setText re-enters this watcher. The nested pass spans the already
						// stripped text, so neither branch matches again.
						mTagNameEt.setText(sb);
						// The cursor goes to the end of the text, not back to where the stripped
						// span was.
						mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());
					} else if (selectionEnd - selectionStart == 1 && text.toString().substring(selectionStart, selectionEnd).equals(",")) {
						StringBuffer sb = new StringBuffer(text.toString());
						sb.replace(selectionStart, selectionEnd, "");
						mTagNameEt.setText(sb);
						mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());
					}
				}

				// Cleared here so that only the one pass after onTagName's setText skips the
				// filtering.
				isTagInput = false;
				String str = mTagNameEt.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					getTag("");
					return;
				}

				// The last part is the tag being typed and becomes the query. For "java,and" the
				// query is "and", while "java," queries with an empty keyword.
				String[] strTag = str.split(",");
				String lastChar = str.substring(str.length() - 1);
				if (lastChar.equals(",")) {
					getTag("");
				} else {
					getTag(strTag[strTag.length - 1]);
				}
			}
		});
	}

	/**
	 * Empty text skips every check and returns an empty keyword. String.split drops trailing empty
	 * parts, so "a,b," counts as two tags; five tags are refused.
	 */
	private void submit() {
		String keyword = mTagNameEt.getText().toString().trim();

		if (!TextUtils.isEmpty(keyword)) {
			String[] strs = keyword.split(",");

			if (strs.length > TAG_MAX_LENGTH) {
				ToastUtil.showToast(this, "标签个数不能大于" + TAG_MAX_LENGTH + "个");
				return;
			}

			for (int i = 0; i < strs.length; i++) {
				int tagCount = 0;
				// Each tag matches itself once, so a count above one means another equal tag. At
				// most four tags reach this pairwise scan.
				for (int j = 0; j < strs.length; j++) {
					if (strs[i].equals(strs[j])) {
						tagCount++;
					}
				}
				if (tagCount > 1) {
					ToastUtil.showToast(this, "标签内容重复,请重新输入");
					return;
				}

				if (strs[i].length() > TAG_MAX_NUM) {
					ToastUtil.showToast(this, "标签字数不能大于" + TAG_MAX_NUM + "个,请重新输入");
					return;
				}
			}
		}

		Intent data = new Intent();
		data.putExtra("keyword", keyword);
		// -1 is Activity.RESULT_OK. The returned keyword may still end with a comma.
		setResult(-1, data);

		SystemUtil.hideSoftKeyborad(LectureTagActivity.this);
		LectureTagActivity.this.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_img_btn_left:
			SystemUtil.hideSoftKeyborad(LectureTagActivity.this);
			LectureTagActivity.this.finish();
			break;
		case R.id.btn_actionbar_right:
			submit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture_tag);
		initView();

		String title = getIntent().getStringExtra("lecturName");
		String keyword = getIntent().getStringExtra("keyword");
		// Must be set before the prefill setText below, because the watcher that it fires calls
		// getTag, which branches on this flag.
		mIsSourceTag = getIntent().getBooleanExtra("isSource", false);
		if (!TextUtils.isEmpty(keyword)) {
			// Rejoining puts a comma after every tag, so "a,b" becomes "a,b," and the watcher
			// queries with an empty keyword.
			String[] strTags = keyword.trim().split(",");
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < strTags.length; i++) {
				sb.append(strTags[i] + ",");
			}

			mTagNameEt.setText(sb.toString());
			mTagNameEt.setSelection(sb.toString().length());
		}

		// setText above already fired the watcher, so in lecture mode two requests may be in
		// flight. Only the response to the latest request fills the list.
		if (mIsSourceTag) {
			getTag("");
		} else {
			// In lecture mode, the name passed as "lecturName" seeds the first suggestion query.
			getTag(title);
		}
	}

	private void getTag(final String keyword) {
		// Resource mode goes to getSourceTag, which shares the sequence counter, so stale replies
		// are dropped the same way in both modes.
		if (mIsSourceTag) {
			getSourceTag(keyword);
			return;
		}
		final int seq = ++mTagRequestSeq;
		Map<String, String> values = new HashMap<>();
		values.put("access_token", mAccessToken);
		values.put("keyword", keyword);
		StringJsonArrayRequest<Tag> request = new StringJsonArrayRequest<>(
				MyApplication.getInstance().getConfig().LECTURE_TAG,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mContext);
					}
				}, new StringJsonArrayRequest.Listener<Tag>() {
					@Override
					public void onResponse(ArrayResult<Tag> result) {
						if (seq != mTagRequestSeq) {
							return;
						}
						if (Result.defaultParser(mContext, result, true)) {
							mRecommendTags.clear();

							// The typed keyword leads the list, and a server tag equal to it is
							// skipped. With "ja" and results java and ja, the list is [ja, java].
							if (!TextUtils.isEmpty(keyword)) {
								mRecommendTags.add(keyword);
							}

							if (result.getData().size() > 0) {
								List<Tag> tags = result.getData();
								for (int i = 0; i < tags.size(); i++) {
									if (!keyword.equals(tags.get(i).getTagName())) {
										mRecommendTags.add(tags.get(i).getTagName());
									}
								}
							}

							if (mRecommendTags.size() > 0) {
								mTagfl.setLectureTags(mRecommendTags);
							} else {
								// An empty list is handed to the layout as null.
								mTagfl.setLectureTags(null);
							}
						}
					}
				}, Tag.class, values);
		addDefaultRequest(request);
	}

	/**
	 * Same flow as getTag, but against the resource tag endpoint.
	 */
	private void getSourceTag(final String keyword) {
		final int seq = ++mTagRequestSeq;
		Map<String, String> values = new HashMap<>();
		values.put("access_token", mAccessToken);
		values.put("keyword", keyword);
		StringJsonArrayRequest<Tag> request = new StringJsonArrayRequest<>(
				MyApplication.getInstance().getConfig().SHARE_SOURCE_TAG,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mContext);
					}
				}, new StringJsonArrayRequest.Listener<Tag>() {
					@Override
					public void onResponse(ArrayResult<Tag> result) {
						if (seq != mTagRequestSeq) {
							return;
						}
						if (Result.defaultParser(mContext, result, true)) {
							mRecommendTags.clear();

							if (!TextUtils.isEmpty(keyword)) {
								mRecommendTags.add(keyword);
							}

							if (result.getData().size() > 0) {
								List<Tag> tags = result.getData();
								for (int i = 0; i < tags.size(); i++) {
									if (!keyword.equals(tags.get(i).getTagName())) {
										mRecommendTags.add(tags.get(i).getTagName());
									}
								}
							}

							if (mRecommendTags.size() > 0) {
								mTagfl.setLectureTags(mRecommendTags);
							} else {
								mTagfl.setLectureTags(null);
							}
						}
					}
				}, Tag.class, values);
		addDefaultRequest(request);
	}

	@Override
	public void onTagName(String label) {
		// Raised before any setText below so the watcher keeps the label as given. Each early
		// return lowers it again, since no setText follows.
		isTagInput = true;
		String tagName = mTagNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(tagName)) {
			mTagNameEt.setText(label);
			return;
		}

		String[] tagNames = tagName.split(",");
		// Four parts with a trailing comma are four finished tags, so a fifth is refused. Four
		// parts without one end in a partial tag that the label replaces, which is allowed.
		if (tagNames.length == TAG_MAX_LENGTH) {
			String lastChar = tagName.substring(tagName.length() - 1);
			if (lastChar.equals(",")) {
				ToastUtil.showToast(LectureTagActivity.this, "标签数量不能大于" + TAG_MAX_LENGTH + "个");
				isTagInput = false;
				return;
			}
		} else if (tagNames.length > TAG_MAX_LENGTH) {
			ToastUtil.showToast(LectureTagActivity.this, "标签数量不能大于" + TAG_MAX_LENGTH + "个");
			isTagInput = false;
			return;
		}

		// Each tag is compared with a comma appended, so only a label that carries a trailing
		// comma can match.
		for (int i = 0; i < tagNames.length; i++) {
			String lastChar = tagName.substring(tagName.length() - 1);
			if (lastChar.equals(",")) {
				if (label.equals(tagNames[i] + ",")) {
					ToastUtil.showToast(LectureTagActivity.this, "标签内容重复,请重新输入");
					isTagInput = false;
					return;
				}
			} else if (i != tagNames.length - 1) {
				// 最后一个是正在输入的标签,将被替换,不参与比较
				if (label.equals(tagNames[i] + ",")) {
					ToastUtil.showToast(LectureTagActivity.this, "标签内容重复,请重新输入");
					isTagInput = false;
					return;
				}
			}
		}

		// The label is appended after a trailing comma or replaces the partial last tag. For
		// example, "a,b,jav" with label "java," becomes "a,b,java,".
		String lastChar = tagName.substring(tagName.length() - 1);
		if (lastChar.equals(",")) {
			mTagNameEt.setText(tagName + label);
		} else {
			if (tagNames.length == 1) {
				mTagNameEt.setText(label);
			} else {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < tagNames.length - 1; j++) {
					sb.append(tagNames[j] + ",");
				}
				mTagNameEt.setText(sb.append(label));
			}
		}
		// Moves the cursor to the end of the trimmed text.
		mTagNameEt.setSelection(mTagNameEt.getText().toString().trim().length());
	}
}
