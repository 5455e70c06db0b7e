/*
 * Shows the graded result of one exam: it reads the exam id and name from the launching intent,
 * posts one request for that exam's items, then fills a pass/fail summary, a grid of item numbers
 * and, for the selected item, its question, the user's answer and the correct answer or analysis
 * in WebViews. The grid tap and a horizontal fling both move the shared index mPosition, call
 * setSubject to redraw the item and refresh the adapter so the highlight follows. onCreate must
 * run initView before loadAnswer, and setData runs only after a successful response.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.WorkContent;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.OptionsLayout;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.AnswerItemView;
import com.zalmeren.eClass.view.MyGridView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index into mNewWorkList of the item on screen. The grid click listener, the fling handler
     * and MyAdapter's highlight all read or change it, and it starts at 0 so the first item shows
     * once data arrives.
     */
    private int mPosition = 0;
    private TextView mTitle;
    private WebView mHomeworkContentWV;
    private WebView mAnswerContentWV;
    private TextView mCheckResultTv;
    private TextView mPassLineTv;
    private LinearLayout mReturnLl;
    private MyGridView mGv;
    private MyAdapter mAnswerItemAdapter;
    private FrameLayout mHomeworkResultLayout;
    private TextView mHomeworkNumberTV;
    private TextView mHomeworkScoreTV;
    private TextView mCorrectNumberTV;
    private TextView mErrorNumberTV;
    /**
     * Items from the last successful response. It is cleared and refilled in place, so the adapter
     * and the gesture handler always see the current list.
     */
    private List<WorkContent.ItemsBean> mNewWorkList;
    private int mExamId = 0;
    private String mExamName = "";
    private GestureDetector mGestureDetector;
    private LinearLayout mOptionsLL;
    private List<WorkContent.ItemsBean.OptionsBean> mOptionList;
    private WebView mAnswerWV;
    /**
     * The user's answer for the current item, rebuilt by each setSubject call and handed to each
     * OptionsLayout to mark the chosen options.
     */
    private String myAnswer;
    private WebView mReadingTitleWv;
    /**
     * Item count from the response; it drives both the grid width in setData and
     * MyAdapter.getCount.
     */
    private int mItemCount;
    /**
     * Comma-separated item ids; MyAdapter marks a grid cell as done when its item id appears here.
     */
    private String mRights;
    /**
     * Any nonzero value adds an analysis block to each item's answer text.
     */
    private int mShowAnalysis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        if (getIntent() != null) {
            // The extras are read before initView because initView puts mExamName in the title
            // bar.
            mExamName = getIntent().getExtras().getString("examName");
            mExamId = getIntent().getExtras().getInt("examId");
        }
        initView();
        loadAnswer();
        setListener();
    }

    private String getItemTypeName(String type) {
        String typeName;
        // Maps the numeric item type to its display label; an unknown number gives an empty label,
        // and a non-numeric string makes Integer.valueOf throw NumberFormatException.
        switch (Integer.valueOf(type)) {
            case 1:
                typeName = "单选题";
                break;
            case 2:
                typeName = "多选题";
                break;
            case 3:
                typeName = "判断题";
                break;
            case 4:
                typeName = "填空题";
                break;
            case 5:
                typeName = "简答题";
                break;
            case 6:
                typeName = "主观题";
                break;
            default:
                typeName = "";
                break;
        }
        return typeName;
    }

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mExamName);
        mCheckResultTv = (TextView) findViewById(R.id.tv_homework_check_result);
        mPassLineTv = (TextView) findViewById(R.id.tv_homework_pass_line);
        mHomeworkResultLayout = (FrameLayout) findViewById(R.id.ll_homework_result);
        mHomeworkNumberTV = (TextView) findViewById(R.id.tv_homework_number);
        mHomeworkScoreTV = (TextView) findViewById(R.id.tv_homework_score);
        mCorrectNumberTV = (TextView) findViewById(R.id.tv_correct_number);
        mErrorNumberTV = (TextView) findViewById(R.id.tv_error_number);
        mHomeworkContentWV = (WebView) findViewById(R.id.wv_homework_content);
        mAnswerContentWV = (WebView) findViewById(R.id.wv_one_answer);
        mNewWorkList = new ArrayList<>();
        mOptionList = new ArrayList<>();
        mOptionsLL = (LinearLayout) findViewById(R.id.ll_options);
        mAnswerWV = (WebView) findViewById(R.id.wv_subject_answer);
        mReadingTitleWv = (WebView) findViewById(R.id.wv_reading_content);
    }

    private void loadAnswer() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the exam's finished and corrected answers; mAccessToken comes from
        // BaseActivity.
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mExamId));
        params.put("completeFlag", "1");
        params.put("correctFlag", "1");
        StringJsonObjectRequest<WorkContent> request = new StringJsonObjectRequest<WorkContent>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(AnswerActivity.this, R.string.homework_open_failed);
            }
        }, new StringJsonObjectRequest.Listener<WorkContent>() {
            @Override
            public void onResponse(ObjectResult<WorkContent> result) {
                // Any server message is shown first, whether or not the response parses as a
                // success.
                if (result.getResultMsg() != null)
                    ToastUtil.showToast(AnswerActivity.this, result.getResultMsg());
                if (Result.defaultParser(AnswerActivity.this, result, true) && result.getData() != null) {
                    WorkContent workContent = result.getData();
                    // With no item list there is nothing to draw, so setData is skipped and the
                    // screen keeps its empty views.
                    if(workContent.getItems() == null) {
                        ToastUtil.showToast(AnswerActivity.this, R.string.no_homework_items);
                        return;
                    }
                    // mItemCount, mRights and mShowAnalysis must be set before setData, which
                    // sizes the grid and builds the adapter from them.
                    mItemCount = workContent.getItems().size();
                    mRights = workContent.getRights();
                    mShowAnalysis = workContent.getShowAnalysis();
                    mNewWorkList.clear();
                    mNewWorkList.addAll(result.getData().getItems());
                    setData(workContent);
                } else
                    ToastUtil.showErrorData(AnswerActivity.this);
            }
        }, WorkContent.class, params);
        addDefaultRequest(request);
    }

    /**
     * Replaces every occurrence of oldStr with newStr. String.split takes a regex, which is fine
     * for the tags passed here because they hold no regex metacharacters.
     */
    private String myReplaceAll(String str, String oldStr, String newStr) {
        // split drops trailing empty strings, so a string ending in oldStr loses that last
        // separator; the check below puts it back.
        String[] array = str.split(oldStr);
        String resultStr = "";
        for (int i = 0; i < array.length; i++) {
            if (i != (array.length - 1)) {
                resultStr += array[i] + newStr;
                continue;
            }
            resultStr += array[i];
            // The built string is str.length() minus n times oldStr's length plus (pieces minus
            // one) times newStr's length, where n is the number of occurrences. The test holds
            // only when n equals pieces, that is when str ended with oldStr. Example: "a<p" with
            // "<p" to "<span" splits to ["a"]; 1 - 0 + 2 equals 3, so "<span" is appended, giving
            // "a<span". For "a" the sum is 3, not 1, and nothing is appended.
            if (resultStr.length() - (array.length - 1) * (newStr.length() - oldStr.length()) + oldStr.length() == str.length()) {
                resultStr += newStr;
            }
        }
        return resultStr;
    }

    private void setData(WorkContent workContent) {
        // A score equal to the pass line counts as passed.
        if (workContent.getScore() < workContent.getPassLine()) {
            mCheckResultTv.setText("不通过");
            mHomeworkResultLayout.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            mCheckResultTv.setText("通过");
            mHomeworkResultLayout.setBackgroundColor(getResources().getColor(R.color.green_color_2b));
        }
        mPassLineTv.setText(String.valueOf(workContent.getPassLine()));
        mHomeworkNumberTV.setText("总分：" + String.valueOf(workContent.getTotalScore()));
        mHomeworkScoreTV.setText("得分：" + String.valueOf(workContent.getScore()));
        mCorrectNumberTV.setText("答对题数：" + String.valueOf(workContent.getCorrectCount()));
        mErrorNumberTV.setText("答错题数：" + String.valueOf(workContent.getErrorCount()));

        mGv = (MyGridView) findViewById(R.id.gv_item_number);
        int itemWidth = DisplayUtil.dip2px(mContext, 38f);
        // The grid gets one 28dp cell plus 38dp for each further item. Example: 3 items gives
        // 38*2+28 = 104dp. This exact width is applied only below 8 items; from 8 on the grid
        // keeps its layout width and wraps at 8 columns.
        int gvWidth = itemWidth * (mItemCount - 1) + DisplayUtil.dip2px(mContext, 28f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mItemCount < 8) {
            mGv.setLayoutParams(params);
            mGv.setNumColumns(mItemCount);
        } else {
            mGv.setNumColumns(8);
        }
        mGv.setColumnWidth(DisplayUtil.dip2px(mContext, 28f));
        mGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mAnswerItemAdapter = new MyAdapter(this);
        mGv.setAdapter(mAnswerItemAdapter);
        // A tap on a number jumps to that item; notifyDataSetChanged redraws the cells so the
        // highlight moves.
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                setSubject(mPosition);
                mAnswerItemAdapter.notifyDataSetChanged();
            }
        });
        // Shows the item at mPosition, which is 0 on first load.
        setSubject(mPosition);
    }

    private void setListener() {
        //手势监听
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings slower than 100 px/s are consumed and ignored.
                if (Math.abs(velocityX) < 100) {
                    return true;
                }
                // Before data arrives there is nothing to page through.
                if (mNewWorkList == null || mNewWorkList.size() == 0) {
                    return true;
                }
                // Only mostly horizontal flings page; a mostly vertical one goes to the default
                // handler so scrolling is left alone.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    // A finger moving more than 100 px leftward advances to the next item,
                    // stopping with a notice at the last one.
                    if ((e1.getX() - e2.getX()) > 100) {
                        // Fling left
                        if (mPosition == mNewWorkList.size() - 1) {
                            ToastUtil.showToast(AnswerActivity.this, "已是最后一题");
                        } else {
                            mPosition++;
                            setSubject(mPosition);
                            mAnswerItemAdapter.notifyDataSetChanged();
                        }
                        return true;
                    } else if ((e1.getX() - e2.getX()) < -100) {
                        // Fling right
                        if (mPosition == 0) {
                            ToastUtil.showToast(AnswerActivity.this, "已是第一题");
                        } else {
                            mPosition--;
                            setSubject(mPosition);
                            mAnswerItemAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    private void setSubject(int position) {
        // An out-of-range index leaves the current item on screen unchanged.
        if (position < 0 || position >= mNewWorkList.size()) {
            return;
        }
        WorkContent.ItemsBean workItem = mNewWorkList.get(position);
        int itemType = Integer.valueOf(workItem.getItemType());
        // Fill-in items store the user's blanks as a JSON array. Example: ["x","y"] becomes
        // "1.x<br>2.y<br>". An empty array or a JSON error leaves myAnswer null, which shows as
        // unanswered further down.
        if (itemType == 4) {
            // Clear the previous item's answer so an empty or unparsable answer shows as unanswered
            myAnswer = null;
            String jsonStr = workItem.getMyAnswerJSON();
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                if (jsonArray.length() > 0) {
                    myAnswer = "";
                    for (int i = 1; i <= jsonArray.length(); i++) {
                        myAnswer+=i+"."+jsonArray.get(i-1)+"<br>";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            myAnswer = workItem.getMyAnswer();
        }
        //选项适配
        mOptionsLL.removeAllViews();

        // A non-empty upper title marks an item inside a reading passage; the passage is shown
        // above it with its sub-item count and total score.
        if (TextUtils.isEmpty(workItem.getUpperTitle())) {
            mReadingTitleWv.setVisibility(View.GONE);
        } else {
            mReadingTitleWv.setVisibility(View.VISIBLE);
            mReadingTitleWv.loadDataWithBaseURL(null, "<span style=\"" + StringUtils.getNewLineStyle() + "\">" + workItem.getUpperTitle() + "(阅读理解题)（共" + workItem.getSmallItemNum() + "题，共" + workItem.getTotalScore() + "分)</span>", "text/html", "utf-8", null);
        }

        String itemTitle = workItem.getItemTitle();

        String type = getItemTypeName(workItem.getItemType());

        // Paragraph tags in the title become spans so the title, number, type and score render
        // inline in one line of text.
        String pRemove = myReplaceAll(itemTitle, "<p", "<span");
        String removeQuestion = myReplaceAll(pRemove, "/p>", "/span>");
        String homeworkContent = "<span style=\"font-size: 14px;" + StringUtils.getNewLineStyle() + "\">" + String.valueOf(position + 1) + "、 " + removeQuestion + "(" + type + ")("+String.valueOf(workItem.getItemScore())+"分)"+ "</span>\n";

        String answerContent = "";
        String correctList = workItem.getCorrectList();
        // Short-answer items show the user's score, any teacher remark and, if enabled, the
        // analysis.
        if (itemType == 5) {
            answerContent = "<div>得分：" + workItem.getMyScore() + "</div>";
            if (!TextUtils.isEmpty(workItem.getRemark())) {
                answerContent += "<div>点评: " + workItem.getRemark() + "</div>";
            }
            if(mShowAnalysis != 0) {
                if (!TextUtils.isEmpty(workItem.getAnalysis())) {
                    answerContent += "<div>" + "解析：" + workItem.getAnalysis() + "</div>";
                } else {
                    answerContent += "<div>" + "解析：" + "无" + "</div>";
                }
            }
        } else if (itemType == 3) {
            String rightAnswer = "";
            List<WorkContent.ItemsBean.OptionsBean> optionsList = workItem.getOptions();
            for (WorkContent.ItemsBean.OptionsBean optionsBean : optionsList) {
                if (correctList.equals(optionsBean.getOptionId())) {
                    rightAnswer = optionsBean.getContent();
                    break;
                }
            }
            answerContent = "答疑:正确选项 " + rightAnswer;
            if(mShowAnalysis != 0) {
                if (!TextUtils.isEmpty(workItem.getAnalysis())) {
                    answerContent += "<div>" + "解析：" + workItem.getAnalysis() + "</div>";
                } else {
                    answerContent += "<div>" + "解析：" + "无" + "</div>";
                }
            }
        } else if (itemType == 4) {

            // Fill-in items show the user's score followed by the numbered correct answers.
            answerContent = "<div>得分：" + workItem.getMyScore() + "</div>";
            if (!TextUtils.isEmpty(workItem.getCorrectList())) {
                // Comma-separated answers get numbered and underlined: "x,y" gives
                // "1.(<u>x</u>),&nbsp&nbsp2.(<u>y</u>)". Only the last entry has no trailing
                // separator.
                String[] correctEmitList = workItem.getCorrectList().split(",");
                String correctListStr = "";
                if (correctEmitList.length > 0) {
                    for (int i = 1; i <= correctEmitList.length; i++) {
                        if(i == correctEmitList.length) {
                          correctListStr+= i+".(<u>"+correctEmitList[i-1]+"</u>)";
                        }else {
                          correctListStr+= i+".(<u>"+correctEmitList[i-1]+"</u>)"+","+"&nbsp&nbsp";
                        }
                    }
                }
                answerContent += "<div>" + "正确答案：" + correctListStr + "</div>";
            }

            if(mShowAnalysis != 0) {
                if (!TextUtils.isEmpty(workItem.getAnalysis())) {
                    answerContent += "<div>" + "解析：" + workItem.getAnalysis() + "</div>";
                } else {
                    answerContent += "<div>" + "解析：" + "无" + "</div>";
                }
            }
        } else {
            // Choice items with no correct list show only the analysis, or nothing at all when
            // analysis is off; otherwise correctList is shown as it stands.
            if (StringUtils.isEmpty(correctList)) {
                if(mShowAnalysis != 0) {
                    if (!TextUtils.isEmpty(workItem.getAnalysis())) {
                        answerContent = "解析: " + workItem.getAnalysis();
                    } else {
                        answerContent = "解析: " + "无";
                    }
                }else {
                    answerContent = "";
                }
            } else {
                answerContent = "答疑:正确选项 " + workItem.getCorrectList();
                if (mShowAnalysis != 0) {
                    if (!TextUtils.isEmpty(workItem.getAnalysis())) {
                        answerContent += "<div>" + "解析：" + workItem.getAnalysis() + "</div>";
                    } else {
                        answerContent += "<div>" + "解析：" + "无" + "</div>";
                    }
                }
            }
        }
        // The answer text gets the same paragraph-to-span conversion as the title and is wrapped
        // in a 14px span.
        String pRemoveAnswerContent = myReplaceAll(answerContent, "<p", "<span");
        String removeAnswerContent = "<span style=\"font-size: 14px;\">"+myReplaceAll(pRemoveAnswerContent, "/p>", "/span>")+"</span>\n";
        mAnswerContentWV.loadDataWithBaseURL(null, removeAnswerContent, "text/html", "utf-8", null);
        mHomeworkContentWV.loadDataWithBaseURL(null, homeworkContent, "text/html", "utf-8", null);

        //设置选项
        if (itemType != 5 && itemType != 4) {
            mAnswerWV.setVisibility(View.GONE);
            mOptionList.clear();
            mOptionList.addAll(workItem.getOptions());
            for (int i = 0; i < mOptionList.size(); i++) {
                OptionsLayout optionsLayout = new OptionsLayout(this, mOptionList.get(i), i, mOptionList.size(), itemType, myAnswer);
                mOptionsLL.addView(optionsLayout);
            }
        } else {
            // Fill-in and short-answer items show the answer as HTML in mAnswerWV on a light grey
            // background, or "未回答" when there is no answer.
            if (myAnswer == null || myAnswer.isEmpty()) {
                myAnswer = "<span style=\"font-size: 14px;\">未回答</span>\n";
                mAnswerWV.loadDataWithBaseURL(null, "<span style=\"font-size: 14px;\">未回答</span>\n", "text/html", "utf-8", null);
                mOptionsLL.addView(mAnswerWV);
            } else {
                String pRemoveMyAnswer = myReplaceAll(myAnswer, "<p", "<span");
                String removeMyAnswer = "<span style=\"font-size: 14px;" + StringUtils.getNewLineStyle() + "\">" + myReplaceAll(pRemoveMyAnswer, "/p>", "/span>") + "</span>\n";
                myAnswer = removeMyAnswer;
                mAnswerWV.loadDataWithBaseURL(null, removeMyAnswer, "text/html", "utf-8", null);
                mOptionsLL.addView(mAnswerWV);
            }
            mAnswerWV.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
            mAnswerWV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector before normal dispatch, so flings are seen even
        // over the WebViews, which would otherwise consume them.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Draws the grid of item numbers; cells are reused through convertView and each gets a fixed
     * 28dp square size when first created.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;

        MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItemCount;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; the data is read from mNewWorkList inside
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerItemView answerItemView;
            if (convertView == null) {
                answerItemView = new AnswerItemView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(DisplayUtil.dip2px(mContext, 28f), DisplayUtil.dip2px(mContext, 28f));
                answerItemView.setLayoutParams(params);
            } else {
                answerItemView = (AnswerItemView) convertView;
            }
            // A cell is marked done when its item id, compared as a string after trimming each
            // entry, appears in the comma-separated mRights. Example: mRights "12, 15" marks the
            // items with ids 12 and 15.
            boolean done = false;
            if(mRights!=null && !mRights.isEmpty()) {
                String[] rightsArray = mRights.split(",");
                for(int i = 0; i < rightsArray.length; i++) {
                    if (rightsArray[i].trim().equals(String.valueOf(mNewWorkList.get(position).getItemId()))) {
                        done = true;
                        break;
                    }
                }
            }

            answerItemView.setItemData(position + 1, done, false);
            // The tag and the number shown are 1-based, while position is 0-based.
            answerItemView.setTag(String.valueOf(position + 1));
            // Only the cell at mPosition is selected, which is why each navigation path calls
            // notifyDataSetChanged after changing mPosition.
            if (mPosition == position) {
                answerItemView.selectAnswerItem();
            } else {
                answerItemView.unselectAnswerItem();
            }
            return answerItemView;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button in the action bar is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
