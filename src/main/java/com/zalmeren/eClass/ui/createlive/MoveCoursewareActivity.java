/*
 * Lets the user browse cloud folders level by level, pick one as the destination for a
 * comma-separated set of courseware ids, and optionally create new folders along the way. onCreate
 * reads the current folder, the ids and their source folder from the intent, then
 * getSourceByFolder fills the list with that folder's subfolders. Tapping a subfolder opens
 * another instance of this screen for request code 13. A successful move finishes that screen with
 * move_result true, and onActivityResult makes each parent finish with true in turn, closing the
 * whole stack. Back and the left button finish with false, which parents ignore.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.TargetFolderAdapter;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.dialog.MyInputDialog;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.MyClickableSpan;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoveCoursewareActivity extends BaseActivity implements View.OnClickListener, MyClickableSpan.MyClickableSpanListener {
    private ListView mLvTargetFolder;
    private TextView mActivityTitleTv;
    private TextView mDoMoveTv;

    private LinearLayout mCreateFolderLayout;

    //无文件夹存在时的提示
    private LinearLayout mNoFolderExitLl;
    private ImageView mNoFolderExistIv;
    private TextView mNoFolderHintTv;

    /**
     * Folder whose subfolders this screen lists; it is also the move destination and the parent
     * for new folders.
     */
    private int mTargetFolderId;
    private String mTargetFolderName;
    private String mMoveCoursewareIds;
    private List<CloudCourseware> mTargetFolderList;
    private TargetFolderAdapter<CloudCourseware> mTargetFolderAdapter;

    /**
     * Split form of mMoveCoursewareIds, filled only when the ids string is non-empty; used to stop
     * a moved folder being chosen as its own destination.
     */
    private String[] mIdArray;

    /**
     * Folder the items currently sit in, forwarded unchanged to every deeper level so each one can
     * refuse a move into the same place.
     */
    private int mParentFolderId;

    private MyInputDialog mInputDialog; //创建文件夹输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_courseware);

        mTargetFolderId = getIntent().getIntExtra("targetFolderId",0);
        mTargetFolderName = getIntent().getStringExtra("targetFolderName");
        mMoveCoursewareIds = getIntent().getStringExtra("moveCoursewareIds");
        mParentFolderId = getIntent().getIntExtra("parentFolderId",0);

        // With "3,8,15" the array becomes {"3","8","15"}; an empty or missing string leaves it
        // unset.
        if(mMoveCoursewareIds!=null && !mMoveCoursewareIds.isEmpty()){
            mIdArray = mMoveCoursewareIds.split(",");
        }

        initView();
        // Loads the opening level, which is the folder handed in by the caller.
        getSourceByFolder(mTargetFolderId);   //先加载第一层目录
    }

    /**
     * The result code is RESULT_OK in both cases, so callers must read the move_result extra to
     * learn whether a move happened.
     */
    private void finishActivity(boolean result) {
        Intent intent = new Intent();
        intent.putExtra("move_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 当前层级的目录下的资源
     *
     * @param folderId
     */
    private void getSourceByFolder(final int folderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(folderId));
        // Asks the server for folders only, since files cannot be move targets.
        params.put("onlyFolderFlag","1");

        String url = MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER;

        StringJsonArrayRequest<CloudCourseware> request = new StringJsonArrayRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
            @Override
            public void onResponse(ArrayResult<CloudCourseware> response) {
                // Nothing changes on a parser failure or null data, so the previous list stays
                // visible.
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        // A non-empty result replaces the whole list. An empty one hides the list
                        // and shows the hint, leaving the old entries in the adapter.
                        if (response.getData().size()>0){
                            mNoFolderExitLl.setVisibility(View.GONE);
                            mLvTargetFolder.setVisibility(View.VISIBLE);
                            mTargetFolderList.clear();
                            mTargetFolderList.addAll(response.getData());
                            mTargetFolderAdapter.notifyDataSetChanged();
                        }else {
                            mLvTargetFolder.setVisibility(View.GONE);
                            mNoFolderExitLl.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        }, CloudCourseware.class, params);

        addDefaultRequest(request);
    }

    /**
     * 移动资源到目标文件夹
     */
    private void moveSourceToFolder(String ids, int targetId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("originalIdList", ids);
        params.put("targetId", String.valueOf(targetId));

        String url = MyApplication.getInstance().getConfig().MOVE_SOURCE_OR_FOLDER;

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // Success needs both a passing parser check and non-null data. Any other response
                // shows the failure toast and keeps this screen open.
                if (Result.defaultParser(mContext, response, true) && response.getData() != null) {
                    ToastUtil.showToast(mContext,R.string.move_success);
                    // Closing with true starts the chain of onActivityResult calls that unwinds
                    // every folder screen above the caller.
                    finishActivity(true);
                }else {
                    ToastUtil.showToast(mContext,R.string.move_failed);
                }
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    /**
     * 创建文件夹
     */
    public void createNewFolder(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // New folders are always created inside the folder this screen is showing.
        params.put("parentId", String.valueOf(mTargetFolderId));   //父目录
        params.put("folderName", name);

        String url = MyApplication.getInstance().getConfig().CREATE_SOURCE_BY_FOLDER;

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        ToastUtil.showToast(mContext, R.string.create_succ);
                        // The dialog is closed only after the server confirms creation. Reloading
                        // the current level then makes the new folder appear, or replaces the
                        // empty-folder hint.
                        mInputDialog.hideDialog();
                        getSourceByFolder(mTargetFolderId);
                    }
                }
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    public void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mActivityTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

        mDoMoveTv = (TextView) findViewById(R.id.tv_do_move);

        mCreateFolderLayout = (LinearLayout) findViewById(R.id.ll_new_folder);

        mNoFolderExitLl = (LinearLayout) findViewById(R.id.ll_iv_folder_exist);
        mNoFolderExistIv = (ImageView) findViewById(R.id.iv_no_folder_exist);
        mNoFolderHintTv = (TextView) findViewById(R.id.tv_no_folder_hint);

        mLvTargetFolder = (ListView) findViewById(R.id.lv_target_folder);
        mTargetFolderList = new ArrayList<>();
        // The adapter holds the same list instance that getSourceByFolder clears and refills, so
        // notifyDataSetChanged is enough to refresh it.
        mTargetFolderAdapter = new TargetFolderAdapter<>(this, mTargetFolderList);
        mLvTargetFolder.setAdapter(mTargetFolderAdapter);

        String hint = getResources().getString(R.string.no_folder_hint);
        SpannableString spannableString = new SpannableString(hint);
        // 5 is the character count of the phrase searched for, so the span covers exactly that
        // phrase in the hint.
        int startIndex = hint.indexOf("移动到这里");
        int endIndex = startIndex+5;

        MyClickableSpan clickableSpan = new MyClickableSpan(mContext,this);
        spannableString.setSpan(clickableSpan, startIndex, endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoFolderHintTv.setText(spannableString);
        //使文本可点击，必须设置该属性
        mNoFolderHintTv.setMovementMethod(LinkMovementMethod.getInstance());

        mInputDialog = new MyInputDialog(this, getResources().getString(R.string.new_folder));

        mInputDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onCancelClick() {
                mInputDialog.hideDialog();
            }

            @Override
            public void onOkClick(String etText) {
                // Names that are empty or only whitespace are rejected and the dialog stays open.
                // Valid text is sent untrimmed.
                if (etText.trim().isEmpty()) {
                    ToastUtil.showToast(mContext, R.string.invalid_name);
                    return;
                }
                createNewFolder(etText);
            }
        });

        mLvTargetFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                CloudCourseware courseware = mTargetFolderList.get(position);
                if (courseware == null) {
                    return;
                }

                boolean same = false;
                // A match means the tapped folder is one of the items being moved, so entering it
                // as a destination is refused. For example, with ids {"3","8"}, tapping folder 8
                // shows the toast.
                for (int i = 0; i < mIdArray.length; i++) {
                    if (courseware.getFolderId() == Integer.valueOf(mIdArray[i])) {
                        same = true;
                    }
                }
                if (same) {
                    ToastUtil.showToast(mContext,R.string.select_other_folder);
                } else {
                    // Each folder level is a new instance of this screen on the back stack, handed
                    // the same comma-separated ids to move and the folder they sit in.
                    Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
                    intent.putExtra("targetFolderId", courseware.getFolderId());
                    intent.putExtra("targetFolderName", courseware.getName());
                    intent.putExtra("moveCoursewareIds", mMoveCoursewareIds);
                    // The original source folder is forwarded, not this level's folder, so the
                    // same-folder check keeps comparing against where the items started.
                    intent.putExtra("parentFolderId", mParentFolderId);
                    startActivityForResult(intent, 13);
                }
            }

        });

        // Without a name, the title keeps whatever the layout sets.
        if(mTargetFolderName!=null && !mTargetFolderName.isEmpty()){
            mActivityTitleTv.setText(mTargetFolderName);
        }

        mDoMoveTv.setOnClickListener(this);
        mCreateFolderLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a child's true result is acted on. A false result, from back or the left button,
        // leaves this level open so the user can keep browsing.
        if (requestCode == 13 && data.getBooleanExtra("move_result", false)) {
            finishActivity(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller always gets a result with move_result
        // set to false.
        finishActivity(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finishActivity(false);
                break;
            case R.id.ll_new_folder:
                mInputDialog.showDialog();
                break;
            case R.id.tv_do_move:
                // Moving into the folder the items already occupy is refused before any request is
                // sent. For example, items taken from folder 7 cannot be moved while this screen
                // shows folder 7.
                if(mTargetFolderId == mParentFolderId){
                    ToastUtil.showToast(mContext,R.string.the_same_folder);
                }else {
                    // Every id from the original string is moved in one request to the folder this
                    // screen shows.
                    moveSourceToFolder(mMoveCoursewareIds, mTargetFolderId);
                }
                break;
        }
    }

    @Override
    public void onTextClick() {
    }
}
