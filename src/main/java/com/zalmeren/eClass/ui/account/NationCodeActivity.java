/*
 * Shows a searchable, alphabetically sorted list of countries with dialing codes and returns the
 * chosen code to its caller. A background thread reads the country rows from the database that
 * NationCodeManager opens, puts a China entry with code 86 first, and signals mHandler. On the
 * main thread, mHandler sorts the list by English name, fills the displayed list and registers
 * each initial letter with the side bar. mAllNationList keeps every entry, while mNationList is
 * the filtered list behind the adapter. Typing filters the list, Cancel clears the search or
 * closes the screen, and tapping a row returns its code as the "nationCode" extra with RESULT_OK.
 */
package com.zalmeren.eClass.ui.account;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.NationCodeAdapter;
import com.zalmeren.eClass.bean.NationCode;
import com.zalmeren.eClass.db.NationCodeManager;
import com.zalmeren.eClass.sortlist.LetterSideBar;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DisplayUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NationCodeActivity extends BaseActivity {

    /**
     * Sent by the loader thread once mAllNationList is filled.
     */
    private static final int MSG_GET_NATION_CODE = 1;
    private TextView mCancelTv;
    private EditText mKeyEt;
    private ListView mNationsLv;
    /**
     * Rows the adapter shows. Positions from list clicks and from the side bar index into this
     * list, not into mAllNationList.
     */
    private List<NationCode> mNationList = new ArrayList<NationCode>();
    /**
     * Full list of countries; filtering copies entries out of it and never removes any.
     */
    private List<NationCode> mAllNationList = new ArrayList<NationCode>();
    private NationCodeAdapter<NationCode> mAdapter;
    private LetterSideBar mSideBar;
    private TextView mTextDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nation_code);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles messages on the main thread, so sorting, list changes and side-bar updates happen on
     * the UI thread after loading ends.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_NATION_CODE:
                    sort();
                    // The displayed list is replaced with the whole sorted list, dropping any
                    // filter applied before loading finished.
                    mNationList.clear();
                    mNationList.addAll(mAllNationList);
                    mAdapter.notifyDataSetChanged();
                    // Called once for each entry, so a letter is registered once for every country
                    // that starts with it.
                    for (int i = 0; i < mNationList.size(); i++) {
                        setSortCondition(mNationList.get(i));
                    }
                    break;

                default:
                    break;
            }


        }

    };


    private void initData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                NationCodeManager mNationCodeManager = new NationCodeManager(NationCodeActivity.this);
                SQLiteDatabase db = mNationCodeManager.openDatabase(mContext);
                String[] columns = {
                        "ChineseCountryName", "EnglishCountryName", "NationCode"};
                // The list is cleared before the China entry is added first; the later sort moves
                // China to its alphabetical place.
                mAllNationList.clear();
                NationCode China = new NationCode();
                China.setChineseCountryName("中国");
                China.setEnglishCountryName("China");
                China.setNationCode("86");
                mAllNationList.add(China);
                // Queries all rows for the three named columns, passing null for the last two
                // arguments.
                mAllNationList.addAll(mNationCodeManager.query(db, columns, null, null));
                Message msg = new Message();
                msg.what = MSG_GET_NATION_CODE;
                // The message is sent only after the list has been filled; the database is closed
                // after that.
                mHandler.sendMessage(msg);
                db.close();
            }

        }).start();

    }

    private void initView() {
        mKeyEt = findViewById(R.id.et_search_key);
        // The search text is centred while the field is empty; afterTextChanged switches between
        // centred and vertically centred as text comes and goes.
        mKeyEt.setGravity(Gravity.CENTER);
        mCancelTv = findViewById(R.id.tv_cancel_search);
        mNationsLv = findViewById(R.id.xlv_nation_code);
        mAdapter = new NationCodeAdapter(this, mNationList);
        mNationsLv.setAdapter(mAdapter);
        mSideBar = findViewById(R.id.letter_sidebar);
        mTextDialog = findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setDefaultColor(getResources().getString(R.string.sideBar_color));
        mSideBar.setTextSize(DisplayUtil.dip2px(mContext, 9));
    }

    private void setListener() {
        mKeyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mKeyEt.getText().toString().trim())) {
                    mKeyEt.setGravity(Gravity.CENTER);
                } else {
                    mKeyEt.setGravity(Gravity.CENTER_VERTICAL);
                }
                // Typing before loading has finished changes nothing in the list.
                if (mAllNationList == null || mAllNationList.size() == 0) return;
                mNationList.clear();
                for (int i = 0; i < mAllNationList.size(); i++) {
                    // Case-sensitive substring match of the untrimmed text against either name.
                    // "Chi" matches "China", but "chi" does not.
                    if (mAllNationList.get(i).getEnglishCountryName().contains(mKeyEt.getText().toString()) ||
                            mAllNationList.get(i).getChineseCountryName().contains(mKeyEt.getText().toString())) {
                        mNationList.add(mAllNationList.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mCancelTv.setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View view) {
                // With an empty search, Cancel closes the screen without setting a result, so the
                // caller keeps its area code. Otherwise it clears the search and shows the full
                // list again.
                if (TextUtils.isEmpty(mKeyEt.getText().toString().trim())) {
                    finish();
                } else {
                    mKeyEt.setText("");
                    mNationList.clear();
                    mNationList.addAll(mAllNationList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter is mapped to a list position by the
                // adapter; positions outside mNationList, such as negative ones, are ignored.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position >= 0 && position < mNationList.size()) {
                    mNationsLv.setSelection(position);
                }
            }
        });
        mNationsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goBack(position);
            }
        });
    }

    /**
     * The position refers to the filtered list currently on screen.
     */
    private void goBack(int position) {
        Intent intent = new Intent();
        intent.putExtra("nationCode", mNationList.get(position).getNationCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 将英文国名的首字母登记到侧边字母栏
     *
     * @param nation
     */
    private final void setSortCondition(NationCode nation) {
        nation.getEnglishCountryName();
        // Takes the first character of the English name as the side-bar letter.
        String str = nation.getEnglishCountryName().substring(0, 1);
        if (!TextUtils.isEmpty(str)) {
            String letter = Character.toString(str.charAt(0));
            mSideBar.addExist(letter);
        }

    }

    /**
     * Sorts mAllNationList in place by English name, using a Collator for the default locale.
     */
    public void sort() {
        Comparator comparator = new Comparator<NationCode>() {
            @Override
            public int compare(NationCode nation1, NationCode nation2) {
                Collator cmp = Collator.getInstance();
                return cmp.getCollationKey(nation1.getEnglishCountryName())
                        .compareTo(cmp.getCollationKey(nation2.getEnglishCountryName()));
            }
        };
        Collections.sort(mAllNationList, comparator);
    }
}
