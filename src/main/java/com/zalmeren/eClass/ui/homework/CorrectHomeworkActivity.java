/*
 * Shows one student's submitted homework for grading. It reads the submission details from the
 * launching Intent, loads the items over Volley, and lets the grader move between items with
 * previous/next buttons or a numbered grid. The score for the item on screen is kept in the score
 * TextView's tag, where -1 means not yet scored. saveShowedItemData copies that tag and the
 * comment into the list's ItemBean, and every move calls it before showItemData. Unmarked work
 * gets a submit action that uploads each item's score and remark; marked work is shown read-only.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wheelview.WheelView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.HomeworkItemsResult;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyGridView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import j6.b_2;
import j6.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 批改作业结果
 */

public class CorrectHomeworkActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private ImageView mUserAvatarIv;
    private TextView mUserNameTv;
    private TextView mSubmitTimeTv;
    private TextView mScoreTitleTv;
    private TextView mScoreValueTv;
    private WebView mReadingTitleWv;
    private WebView mItemTitleWv;
    private WebView mItemAnswerWv;
    private EditText mItemCommentEt;
    /**
     * Its tag, not its text, holds the current item's score as an Integer. The value -1 marks an
     * unscored item, and saveShowedItemData refuses to store it.
     */
    private TextView mItemScoreTv;
    private String answer;
    private Button mPrevBtn;
    private Button mNextBtn;
    private WheelView mWheelviewScore;
    /**
     * The same list object is handed to NumberGvAdapter, and the response handler clears and
     * refills this list in place, so the grid always reads current items.
     */
    private List<HomeworkItemsResult.ItemBean> mItemList;
    private NumberGvAdapter mNumberGvAdapter;
    private MyGridView mItemNumberGv;
    private Button mRightBtn;
    private LinearLayout mReadingTitleLl;
    /**
     * Index of the item on screen. It changes only after showItemData passes its bounds checks, so
     * it stays in range once items exist.
     */
    private int mShowedItemIndex;
    private String mHomeworkName;
    /**
     * True when the submission was already graded. It picks read-only display, the header label,
     * whether the submit button appears and how grid cells are coloured.
     */
    private boolean mMarkFlag;
    private int mHomeworkId;
    private int mSubmitId;
    private int mScore;
    private long mSubmitTime;
    private String mSubmitUserName;
    private int mSubmitUserId;
    /**
     * Set when an upload starts and cleared on its error or response, so another confirm tap in
     * between only shows a toast.
     */
    private boolean isCorrecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_homework);
        mMarkFlag = getIntent().getBooleanExtra("marked", false);
        mHomeworkId = getIntent().getIntExtra("homeworkId", 0);
        mSubmitId = getIntent().getIntExtra("submitId", 0);
        //总分
        mScore = getIntent().getIntExtra("score", 0);
        mSubmitTime = getIntent().getLongExtra("submitTime", 0);
        mSubmitUserName = getIntent().getStringExtra("submitUserName");
        mSubmitUserId = getIntent().getIntExtra("submitUserId", 0);
        mHomeworkName = getIntent().getStringExtra("homeworkName");
        // Missing extras fall back to false, 0 or null. initView has to run first because loadData
        // writes into the views it looks up.
        initView();
        loadData();
    }

    private void initView() {
        mUserAvatarIv = findViewById(R.id.iv_user_avatar);
        mUserNameTv = findViewById(R.id.tv_user_name);
        mSubmitTimeTv = findViewById(R.id.tv_submit_time);
        mScoreTitleTv = findViewById(R.id.tv_score_title);
        mScoreValueTv = findViewById(R.id.tv_score_value);
        mItemTitleWv = findViewById(R.id.wv_item_title);
        mItemAnswerWv = findViewById(R.id.wv_item_answer);
        mItemScoreTv = findViewById(R.id.item_score_tv);
        mItemCommentEt = findViewById(R.id.et_item_comment);
        mPrevBtn = findViewById(R.id.prev_btn);
        mNextBtn = findViewById(R.id.next_btn);
        mItemNumberGv = findViewById(R.id.gv_item_number);
        mWheelviewScore = findViewById(R.id.wheelview_score_items);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mHomeworkName);
        mReadingTitleLl = findViewById(R.id.ll_reading_title);
        mReadingTitleWv = findViewById(R.id.wv_reading_title);
        //未批改
        if (!mMarkFlag) {
            // Only unmarked submissions get the submit button, so the submit branch of onClick can
            // only be reached in that mode.
            mRightBtn = findViewById(R.id.btn_actionbar_right);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.submit);
            mRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));
            mRightBtn.setOnClickListener(this);
        }
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        // Tapping a wheel entry makes its index the score. The index goes into both text and tag,
        // is shown in green, and the wheel closes.
        mWheelviewScore.h(new c_2() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mItemScoreTv.setText(String.valueOf(itemIndex));
                mItemScoreTv.setTag(itemIndex);
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mWheelviewScore.setVisibility(View.GONE);
            }
        });
        // On a value change the new value becomes both text and tag, but unlike a tap the wheel
        // stays open.
        mWheelviewScore.g(new b_2() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mItemScoreTv.setText(String.valueOf(newValue));
                mItemScoreTv.setTag(newValue);
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            }
        });
        // Focusing or tapping the comment box closes the score wheel if it is open.
        mItemCommentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mWheelviewScore.getVisibility() == View.VISIBLE) {
                        mWheelviewScore.setVisibility(View.GONE);
                    }
                }
            }
        });
        mItemCommentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWheelviewScore.getVisibility() == View.VISIBLE) {
                    mWheelviewScore.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadData() {
        mUserNameTv.setText(mSubmitUserName);
        String submitTime = "提交时间：" + TimeUtils.f_long_2_str(mSubmitTime);
        mSubmitTimeTv.setText(submitTime);
        // The score extra is labelled as the total for marked work and as the objective part for
        // unmarked work.
        if (mMarkFlag) {
            //已批改
            mScoreTitleTv.setText(R.string.total_score);
        } else {
            //未批改
            mScoreTitleTv.setText(R.string.objective_score);
        }
        mScoreValueTv.setText(String.valueOf(mScore));
        AvatarHelper.getInstance().displayAvatar(String.valueOf(mSubmitUserId), mUserAvatarIv, true);
        mItemList = new ArrayList<>();
        // The adapter is built on the still-empty list here; the detail response fills the same
        // list later.
        mNumberGvAdapter = new NumberGvAdapter<HomeworkItemsResult.ItemBean>(mContext, mItemList, mMarkFlag);
        //加载试卷答案
        loadSubmittedPaper(mSubmitUserId, mSubmitId);
    }

    /**
     * 加载试卷答案
     *
     * @param userId
     * @param submitId
     */
    private void loadSubmittedPaper(final int userId, int submitId) {
        // Sends the access token, the homework id under the key examId, and the submit id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mHomeworkId));
        params.put("submitId", String.valueOf(mSubmitId));
        StringJsonObjectRequest<HomeworkItemsResult> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK_DETAIL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<HomeworkItemsResult>() {
            @Override
            public void onResponse(ObjectResult<HomeworkItemsResult> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        // Clearing first keeps a repeated response from appending duplicate items.
                        mItemList.clear();
                        if (result.getData().getItemList() != null && result.getData().getItemList().size() > 0) {
                            mItemList.addAll(result.getData().getItemList());
                            // The !mMarkFlag term in the loop condition means this runs only for
                            // unmarked work. It resets every item to -1 so each one must be scored
                            // before submit, while marked items keep their server scores.
                            for (int i = 0; i < mItemList.size() && !mMarkFlag; i++) {
                                //未批改时 先设置为-1
                                mItemList.get(i).setMyScore(-1);
                            }
                            // The first item is shown before the grid is built. With an empty item
                            // list neither happens and the screen stays unfilled.
                            showItemData(0);
                            initItemNumberGv();
                        }
                    }
                }
            }
        }, HomeworkItemsResult.class, params);
        addDefaultRequest(request);
    }

    /**
     * 锁定上一个题目的数据
     */
    private void saveShowedItemData(int position) {
        // Out-of-range positions are ignored, so an index into an empty list does nothing.
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        HomeworkItemsResult.ItemBean showedItemBean = mItemList.get(position);
        if (null == showedItemBean) {
            return;
        }
        // The tag is read instead of the text because an unscored item's text is a label such as
        // 总分5分. Both branches of showItemData and both wheel listeners set the tag.
        int score = Integer.valueOf(mItemScoreTv.getTag().toString());
        String remark = mItemCommentEt.getText().toString();
        // An unscored item is left untouched, so a comment typed without picking a score is lost
        // when leaving that item.
        if (score == -1) {
            return;
        }
        showedItemBean.setMyScore(score);
        showedItemBean.setRemark(remark);
        // Redraws the grid so the saved item's cell switches to green.
        updateItemNumberGv();
    }

    //显示答案
    private void showItemData(final int position) {
        if (mItemList == null || mItemList.size() == 0) {
            ToastUtil.showToast(mContext, "无数据");
            return;
        }
        // Out-of-range requests toast and return before mShowedItemIndex changes. For example,
        // pressing previous on item 0 asks for -1, shows 已到第一题 and stays on 0.
        if (position >= mItemList.size()) {
            ToastUtil.showToast(mContext, "已到最后一题");
            return;
        } else if (position < 0) {
            ToastUtil.showToast(mContext, "已到第一题");
            return;
        }

        HomeworkItemsResult.ItemBean mItem = mItemList.get(position);
        //设置题目
        if (TextUtils.isEmpty(mItem.getUpperTitle())) {
            mReadingTitleLl.setVisibility(View.GONE);
        } else {
            mReadingTitleLl.setVisibility(View.VISIBLE);
            String upperTitle = mItem.getUpperTitle();
            String htmlTitle = "<span style=\"" + StringUtils.getNewLineStyle() + "\">" + upperTitle + "(阅读理解题)</span>";
            mReadingTitleWv.loadDataWithBaseURL(null, htmlTitle, "text/html", "utf-8", null);
        }
        String itemTitle = mItem.getItemTitle();
        // For item index 3 worth 5 points this renders 3.<title>(5分) in 14px text.
        String htmlTitle = "<span style=\"font-size: 14px;\">" + mItem.getItemIndex() + "." + itemTitle + "("
                + String.valueOf(mItem.getItemScore()) + "分)</span>\n";
        mItemTitleWv.loadDataWithBaseURL(null, htmlTitle, "text/html", "utf-8", null);
        //设置答案
        answer = "<span style=\"font-size: 14px;\">" + mItem.getMyAnswer() + "</span>";
        mItemAnswerWv.loadDataWithBaseURL(null, answer, "text/html", "utf-8", null);
        mItemAnswerWv.setBackgroundColor(Color.rgb(238, 238, 238));
        // A null or blank remark clears the box, so the previous item's comment does not carry
        // over.
        if (null == mItem.getRemark() || mItem.getRemark().trim().isEmpty()) {
            mItemCommentEt.setText("");
        } else {
            mItemCommentEt.setText(mItem.getRemark());
        }
        // The wheel is reset to 0 and hidden on every item change. The score click handler relies
        // on that 0 when an unscored item is first tapped.
        mWheelviewScore.setCurrentItem(0);
        mWheelviewScore.setVisibility(View.GONE);
        if (mMarkFlag) {
            //已批改的试卷
            //设置分数,设置不可点击
            int mItemScoreInt;
            // Marked work shows a -1 score as 0.
            if (mItem.getMyScore() == -1) {
                mItemScoreInt = 0;
            } else {
                mItemScoreInt = mItem.getMyScore();
            }
            mItemScoreTv.setText(String.valueOf(mItemScoreInt));
            mItemScoreTv.setTag(mItemScoreInt);
            mItemCommentEt.setText(mItem.getRemark());
            // The comment box is disabled for marked work.
            mItemCommentEt.setEnabled(false);
            mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
        } else {
            //未批改的试卷
            if (mItem.getMyScore() == -1) {
                // Grey full-mark label with tag -1, which keeps saveShowedItemData from storing
                // this item until a score is picked.
                mItemScoreTv.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                mItemScoreTv.setText("总分" + mItem.getItemScore() + "分");
                mItemScoreTv.setTag(-1);
            } else {
                mItemScoreTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mItemScoreTv.setText(String.valueOf(mItem.getMyScore()));
                mItemScoreTv.setTag(mItem.getMyScore());
                // An item scored earlier in this session shows its stored score and remark in
                // green.
                mItemCommentEt.setText(mItem.getRemark());
            }
            // Registered only in unmarked mode, so marked work can never open the score wheel.
            findViewById(R.id.rl_item_score).setOnClickListener(this);
            int endScore = 0;
            //只有有答案的才可以批改
            if (!TextUtils.isEmpty(mItem.getMyAnswer())) {
                endScore = mItem.getItemScore();
            }
            k6.c_2 wheelAdapter = new k6.c_2(mContext, 0, endScore);
            wheelAdapter.h("");
            mWheelviewScore.setViewAdapter(wheelAdapter);
        }
        // Recorded last, only after the item was fully shown.
        mShowedItemIndex = position;
    }

    private void updateItemNumberGv() {
        mNumberGvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                //在提交之前锁定当前页面的数据
                saveShowedItemData(mShowedItemIndex);
                // Any negative score, meaning a -1 left from loading, blocks submission with an
                // info dialog whose buttons do nothing.
                boolean isUnCorrect = false;
                for (int i = 0; i < mItemList.size(); i++) {
                    if (mItemList.get(i).getMyScore() < 0) {
                        isUnCorrect = true;
                        break;
                    }
                }
                if (isUnCorrect) {
                    String msg = "有题目未批改,请批改后再提交！";
                    final InfoDialog infoDialog = new InfoDialog(this, msg, "确定");
                    infoDialog.setListener(new InfoDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    infoDialog.showDialog();
                    return;
                }
                // Asks for confirmation before uploading.
                final PointDialog pointDialog = new PointDialog(this);
                pointDialog.setContent("是否确认提交!");
                pointDialog.showDialog();
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // Blocks a second upload while one is still in flight.
                        if (isCorrecting) {
                            ToastUtil.showToast(mContext, "正在提交中，请稍后重试！");
                            return;
                        }
                        isCorrecting = true;
                        correctOneHomework();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                break;
            case R.id.rl_item_score:
                // Tapping the score row toggles the wheel.
                if (mWheelviewScore.getVisibility() == View.VISIBLE) {
                    mWheelviewScore.setVisibility(View.GONE);
                } else {
                    String score = mItemScoreTv.getText().toString();
                    mWheelviewScore.setVisibility(View.VISIBLE);
                    // If the text is numeric, meaning an existing score, the wheel is moved to it.
                    // Otherwise the text is the grey full-mark label, and the wheel's current item
                    // becomes the score. Since showItemData reset the wheel to 0, the first tap on
                    // an unscored item sets text and tag to 0.
                    if (StringUtils.isNumeric(score)) {
                        mWheelviewScore.setCurrentItem(Integer.valueOf(score));
                        mItemScoreTv.setTag(Integer.valueOf(score));
                    } else {
                        mItemScoreTv.setText(String.valueOf(mWheelviewScore.getCurrentItem()));
                        mItemScoreTv.setTag(mWheelviewScore.getCurrentItem());
                    }
                }
                break;
            case R.id.prev_btn:
                //在跳转上一题之前锁定当前页面的数据
                saveShowedItemData(mShowedItemIndex);
                // Runs after the save, so the current item's score is kept even when the move is
                // refused at the first item.
                showItemData(mShowedItemIndex - 1);
                break;
            case R.id.next_btn:
                //在跳转下一题之前锁定当前页面的数据
                saveShowedItemData(mShowedItemIndex);
                // Runs after the save, so the current item's score is kept even when the move is
                // refused at the last item.
                showItemData(mShowedItemIndex + 1);
                break;
            default:
                break;
        }
    }

    private void initItemNumberGv() {
        // An empty item list hides the grid.
        if (mItemList.size() <= 0) {
            mItemNumberGv.setVisibility(View.GONE);
        } else {
            int itemCount = mItemList.size();
            mItemNumberGv = findViewById(R.id.gv_item_number);
            LinearLayout.LayoutParams params = null;
            int width = DisplayUtil.dip2px(mContext, 34);
            int padding = DisplayUtil.dip2px(mContext, 24);
            // With 5 items this gives 34*4+24 = 160dp and 5 columns. From 10 items on, the
            // layout's own width is kept and 10 columns wrap into rows.
            int gridWidth = width * (itemCount - 1) + padding;
            params = new LinearLayout.LayoutParams(gridWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT); // 定义GridView控件的大小
            if (itemCount < 10) {
                mItemNumberGv.setLayoutParams(params);
                mItemNumberGv.setNumColumns(itemCount);
            } else {
                mItemNumberGv.setNumColumns(10);
            }
            // Columns start at 24dp and stretch to fill the grid width.
            mItemNumberGv.setColumnWidth(DisplayUtil.dip2px(mContext, 24));
            mItemNumberGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mItemNumberGv.setAdapter(mNumberGvAdapter);
            mItemNumberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Jumping by number also saves the current item first, like the previous/next
                    // buttons.
                    saveShowedItemData(mShowedItemIndex);
                    showItemData(position);
                }
            });
        }
    }

    private void correctOneHomework() {
        // Sends the whole item list, not just changed items, as the goalList JSON string.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("submitId", String.valueOf(mSubmitId));
        params.put("goalList", formatCorrectResult(mItemList));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CORRECT_ONE_HOMEWORK,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        // Clears the in-flight flag so the grader can retry after a network error.
                        isCorrecting = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, R.string.correct_result_submit_success);
                    Intent intent = new Intent();
                    // Reports RESULT_OK to the caller and broadcasts a fixed action string before
                    // closing.
                    setResult(RESULT_OK, intent);
                    sendBroadcast(new Intent("ationn.submit.homework.success"));
                    finish();
                } else {
                    ToastUtil.showToast(mContext, R.string.correct_result_submit_failed);
                }
                // Cleared after both a successful and a failed parse so another submit is
                // possible.
                isCorrecting = false;
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    /**
     * 格式化保存试卷答案
     *
     * @param data
     * @return
     */
    private String formatCorrectResult(List<HomeworkItemsResult.ItemBean> data) {
        // Builds one object per item in list order, for example
        // [{"itemId":7,"goalScore":3,"remark":"ok"}]. Any negative score is sent as 0.
        JsonArray array = new JsonArray();
        for (int i = 0; i < data.size(); i++) {
            HomeworkItemsResult.ItemBean itemBean = data.get(i);
            JsonObject object = new JsonObject();
            object.addProperty("itemId", itemBean.getItemId());
            object.addProperty("goalScore", itemBean.getMyScore() < 0 ? 0 : itemBean.getMyScore());
            object.addProperty("remark", itemBean.getRemark());
            array.add(object);
        }
        return array.toString();
    }

    /**
     * Renders each item's index as a 24dp square cell. getView reads the activity's mItemList,
     * which is the same list passed in as mDataList, so the count and the cells match.
     */
    private class NumberGvAdapter<T> extends BaseAdapter {
        private Context mContext;
        private List<T> mDataList;
        private boolean mMarkFlag;

        NumberGvAdapter(Context context, List<T> data, boolean mark) {
            mContext = context;
            mDataList = data;
            mMarkFlag = mark;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled cell is reused as-is; only a new cell gets its 24dp layout params.
            if (convertView == null) {
                textView = new TextView(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(DisplayUtil.dip2px(mContext, 24), DisplayUtil.dip2px(mContext, 24));
                textView.setLayoutParams(params);
            } else {
                textView = (TextView) convertView;
            }
            HomeworkItemsResult.ItemBean itemBean = mItemList.get(position);
            // Marked work paints every cell green. Unmarked work paints -1 items grey and scored
            // items green.
            if (mMarkFlag) {
                // 已批改
                textView.setBackgroundResource(R.color.green_color_2b);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                // 未批改
                if (itemBean.getMyScore() == -1) {
                    // 未批改
                    textView.setBackgroundResource(R.color.gray_bg_ee);
                    textView.setTextColor(getResources().getColor(R.color.gray_line_separator_c9));
                } else {
                    // 已批改
                    textView.setBackgroundResource(R.color.green_color_2b);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
            }
            textView.setText(String.valueOf(itemBean.getItemIndex()));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }
}
