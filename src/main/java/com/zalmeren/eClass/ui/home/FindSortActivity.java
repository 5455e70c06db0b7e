/*
 * Shows a four-tab pager of FindSortFragment lists (all, free, charge, exclusive), whose header
 * and fragment arguments depend on the "type" extra in the launching Intent. When the type is 1,
 * the title becomes a drop-down. Tapping it fetches the classification list once over Volley and
 * shows it in a popup under the top line. Picking an entry stores the new classification id,
 * broadcasts it and builds a fresh set of four fragments carrying that id. The mIsSpread flag,
 * flipped only by setTitleImg, keeps the title arrow in step with the popup and blocks a second
 * tap while a request or popup is open.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.eClass.bean.Classify;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyPopupWindow;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能模块：发现 分类
 */
public class FindSortActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private TextView mFindMoreTv, mTitleTv;
    private View mTopV;
    private LinearLayout mClassifyLl;
    private ListView mClasAll;
    private List<Classify> mSortList;
    private MyPopupWindow mClassifyPopWindow;
    private ClasPopLeftAdapter mClasPopAdapter;
    /**
     * The four tab fragments. Each gets a Bundle with "type", a CLASSIFY_* value under "classify",
     * and "classifyID" only when mType is 1.
     */
    private FindSortFragment mAllFragment, mFreeFragment, mChargeFragment, mExclusiveFragment;
    /**
     * Source for ViewPagerAdapter. The item click in initClasPopMenu replaces this list with a new
     * one rather than editing it in place.
     */
    private List<PagerItem> mTab = new ArrayList<>();
    /**
     * Values stored under the "classify" argument. They match the tab order built in initView, so
     * tab index 0 carries CLASSIFY_ALL and index 3 carries CLASSIFY_EXCLUSIVE.
     */
    public static final int CLASSIFY_ALL = 0;
    public static final int CLASSIFY_FREE = 1;
    public static final int CLASSIFY_CHARGE = 2;
    public static final int CLASSIFY_EXCLUSIVE = 3;

    private String mClassifyName;
    /**
     * mType picks the header mode: 1 is the drop-down classification title, and 2 and 3 are fixed
     * titles. Any other value leaves the layout's title text as it is. mClassifyID starts from the
     * Intent and is replaced by the picked list entry.
     */
    private int mType, mClassifyID;
    /**
     * True from the tap that opens the list until the popup is dismissed or the request fails.
     * onClick ignores title taps while it is true.
     */
    private boolean mIsSpread = false;// 标记标题旁边的图片的形式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_sort);
        // Both ints default to 0 when the extra is absent. With type 0, no branch in initView sets
        // a title, adds the arrow or shows the "发现更多" button.
        mType = getIntent().getIntExtra("type", 0);
        mClassifyID = getIntent().getIntExtra("classifyID", 0);
        mClassifyName = getIntent().getStringExtra("classifyName");
        // initView must follow the three reads above, because it branches on mType and copies
        // mClassifyID into the fragment arguments.
        initView();
        initClasPopMenu();
    }

    private void initClasPopMenu() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popwin_supplier_list, null);
        mClasAll = (ListView) popView.findViewById(R.id.popwin_supplier_list_lv);

        // Starts empty, and onClick treats an empty list as not yet loaded. After a load that
        // returns entries, later taps just reopen the popup; a load that returns none leaves it
        // empty, so the next tap requests again.
        mSortList = new ArrayList<>();

        mClassifyPopWindow = new MyPopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mClassifyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mClassifyPopWindow.setOutsideTouchable(false);
        mClassifyPopWindow.setFocusable(true);

        // Every dismissal, including the one made by an item click, flips the title arrow back
        // through setTitleImg.
        mClassifyPopWindow.setOnDismissListener(new MyOnDismissListener());

        // 点击listview中item的处理
        mClasAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 记录点击的分类
                mTitleTv.setText(mSortList.get(position).getName());
                // Dismissing here triggers MyOnDismissListener, which restores the down arrow and
                // clears mIsSpread.
                mClassifyPopWindow.dismiss();
                mClassifyID = mSortList.get(position).getId();
                mClasPopAdapter.setSelectedPosition(position);
                // Any receiver registered for ACTION_UPDATE_CLASSIFY gets the new id. The extra
                // key here is "classifyId", spelled differently from the "classifyID" fragment
                // argument.
                sendBroadcast(new Intent(FinishActivityHelper.ACTION_UPDATE_CLASSIFY).putExtra("classifyId", mClassifyID));

                //用新分类ID重建fragment
                mTab = new ArrayList<>();
                mAllFragment = new FindSortFragment();
                mTab.add(new PagerItem("全部", mAllFragment));
                Bundle allBundle = new Bundle();
                allBundle.putInt("type", mType);
                allBundle.putInt("classify", CLASSIFY_ALL);
                if (mType == 1)
                    allBundle.putInt("classifyID", mClassifyID);
                mAllFragment.setArguments(allBundle);

                mFreeFragment = new FindSortFragment();
                mTab.add(new PagerItem("免费", mFreeFragment));
                Bundle freeBundle = new Bundle();
                freeBundle.putInt("type", mType);
                freeBundle.putInt("classify", CLASSIFY_FREE);
                if (mType == 1)
                    freeBundle.putInt("classifyID", mClassifyID);
                mFreeFragment.setArguments(freeBundle);

                mChargeFragment = new FindSortFragment();
                mTab.add(new PagerItem("收费", mChargeFragment));
                Bundle chargeBundle = new Bundle();
                chargeBundle.putInt("type", mType);
                chargeBundle.putInt("classify", CLASSIFY_CHARGE);
                if (mType == 1)
                    chargeBundle.putInt("classifyID", mClassifyID);
                mChargeFragment.setArguments(chargeBundle);

                mExclusiveFragment = new FindSortFragment();
                mTab.add(new PagerItem("专属", mExclusiveFragment));
                Bundle exclusiveBundle = new Bundle();
                exclusiveBundle.putInt("type", mType);
                exclusiveBundle.putInt("classify", CLASSIFY_EXCLUSIVE);
                if (mType == 1)
                    exclusiveBundle.putInt("classifyID", mClassifyID);
                mExclusiveFragment.setArguments(exclusiveBundle);
            }
        });
        // mSortList is passed here and is later cleared and refilled in place by getSortList;
        // showPop follows that refill with notifyDataSetChanged.
        mClasPopAdapter = new ClasPopLeftAdapter(mSortList, this);
        mClasAll.setAdapter(mClasPopAdapter);
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_new_actionbar_title);
        findViewById(R.id.tv_actionbar_title).setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);

        // Only type 1 gets the arrow and the click listener, so only that mode can open the
        // classification popup.
        if (mType == 2)
            mTitleTv.setText("专题");
        else if (mType == 1) {
            mTitleTv.setText(mClassifyName);
            Drawable downArrow = getResources().getDrawable(R.drawable.arrow_down_black);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // applied first.
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
            mTitleTv.setCompoundDrawables(null, null, downArrow, null);
            mTitleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 8));
            mTitleTv.setOnClickListener(this);
        } else if (mType == 3)
            mTitleTv.setText("名师学习圈");

        mTopV = findViewById(R.id.v_top_line);
        mViewPager = (ViewPager) findViewById(R.id.vp_topic_sort);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_topic_sort);

        // The order of these adds fixes the pager positions: 0 全部, 1 免费, 2 收费, 3 专属.
        mAllFragment = new FindSortFragment();
        mTab.add(new PagerItem("全部", mAllFragment));
        Bundle allBundle = new Bundle();
        allBundle.putInt("type", mType);
        allBundle.putInt("classify", CLASSIFY_ALL);
        if (mType == 1)
            allBundle.putInt("classifyID", mClassifyID);
        mAllFragment.setArguments(allBundle);

        mFreeFragment = new FindSortFragment();
        mTab.add(new PagerItem("免费", mFreeFragment));
        Bundle freeBundle = new Bundle();
        freeBundle.putInt("type", mType);
        freeBundle.putInt("classify", CLASSIFY_FREE);
        if (mType == 1)
            freeBundle.putInt("classifyID", mClassifyID);
        mFreeFragment.setArguments(freeBundle);

        mChargeFragment = new FindSortFragment();
        mTab.add(new PagerItem("收费", mChargeFragment));
        Bundle chargeBundle = new Bundle();
        chargeBundle.putInt("type", mType);
        chargeBundle.putInt("classify", CLASSIFY_CHARGE);
        if (mType == 1)
            chargeBundle.putInt("classifyID", mClassifyID);
        mChargeFragment.setArguments(chargeBundle);

        mExclusiveFragment = new FindSortFragment();
        mTab.add(new PagerItem("专属", mExclusiveFragment));
        Bundle exclusiveBundle = new Bundle();
        exclusiveBundle.putInt("type", mType);
        exclusiveBundle.putInt("classify", CLASSIFY_EXCLUSIVE);
        if (mType == 1)
            exclusiveBundle.putInt("classifyID", mClassifyID);
        mExclusiveFragment.setArguments(exclusiveBundle);

        // The adapter is attached only after all four fragments are in mTab, and the tab layout is
        // bound to the pager after the adapter is set.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setViewPagerOnChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes are only logged; the selected tab is not stored.
                Log.i("ccc", "position:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        // The right-hand "发现更多" button and its click target are set up only in type 3, so the
        // fl_actionbar_right case in onClick is reachable only there.
        if (mType == 3) {
            mFindMoreTv = (TextView) findViewById(R.id.tv_submit_apply);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, DisplayUtil.dip2px(this, 15), 0);
            mFindMoreTv.setLayoutParams(params);
            mFindMoreTv.setText("发现更多");
            mFindMoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mFindMoreTv.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_actionbar_right).setOnClickListener(this);
        }
    }


    /**
     * Serves fragments and tab titles straight from mTab by position. getTabName supplies the tab
     * text through the TabItemName interface of OrderSlidingTabLayout.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
            implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_new_actionbar_title:
                // A tap while the list is open or a request is pending does nothing, so repeated
                // taps cannot start duplicate requests.
                if (!mIsSpread) {
                    // getSortList is asynchronous, so setTitleImg below runs before its callback.
                    // The callback then either shows the popup or calls setTitleImg again to undo
                    // the flip.
                    if (mSortList.size() == 0)
                        getSortList();
                    else
                        showPop();
                    setTitleImg();
                }
                break;
            case R.id.fl_actionbar_right:
                startActivity(new Intent(this, AllLearningCircleActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 设置#标题旁边的图标
     */
    private void setTitleImg() {
        Drawable drawable;
        // The arrow reflects the state being entered: going from false to true shows the up arrow,
        // and going from true to false shows the down arrow.
        if (!mIsSpread) {// 展开
            drawable = getResources().getDrawable(R.drawable.arrow_up_black);
        } else { // 未展开
            drawable = getResources().getDrawable(R.drawable.arrow_down_black);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleTv.setCompoundDrawables(null, null, drawable, null);
        mTitleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(this, 8));

        // onClick calls this once to open, and the dismiss listener, the request error, the null
        // response and the rejected response each call it to reverse that. This keeps mIsSpread
        // and the arrow in step.
        mIsSpread = !mIsSpread;
    }

    class MyOnDismissListener implements PopupWindow.OnDismissListener {// popwindos消失的时候调用
        @Override
        public void onDismiss() {
            setTitleImg();
        }
    }

    /**
     * 弹出对应的popupwindow
     */
    private void showPop() {
        // Shown under mTopV with no offset, at the full-width size set in initClasPopMenu.
        mClassifyPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mClassifyPopWindow.showAsDropDown(mTopV, 0, 0);
        // Refreshes the list so a newly filled mSortList and its selected position are displayed.
        mClasPopAdapter.notifyDataSetChanged();
    }

    /**
     * 获取分类列表的网络请求
     */
    private void getSortList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        // All request parameters are sent as strings together with the access token.
        params.put("rows", "-1");
        StringJsonArrayRequest<Classify> sortRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_LECTURE_CLASSIFY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the arrow is reset, because onClick already flipped
                        // it to the open state before this request finished.
                        ToastUtil.showErrorNet(mContext);
                        setTitleImg();
                    }
                }, new StringJsonArrayRequest.Listener<Classify>() {

            @Override
            public void onResponse(ArrayResult<Classify> response) {
                // A null response counts as a data error and, like the other failure branches,
                // resets the arrow.
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    setTitleImg();
                    return;
                }
                // The list is replaced only when Result.defaultParser returns true and data is
                // present; otherwise setTitleImg undoes the flip.
                if (Result.defaultParser(FindSortActivity.this, response, true) && response.getData() != null) {
                    mSortList.clear();
                    mSortList.addAll(response.getData());
                    // Marks the first entry whose id equals mClassifyID as selected; if none
                    // matches, the adapter's earlier selection is left as it was. For example,
                    // with ids 3, 7 and 9 and mClassifyID 7, position 1 is selected.
                    for (int i = 0; i < response.getData().size(); i++) {
                        if (mSortList.get(i).getId() == mClassifyID) {
                            mClasPopAdapter.setSelectedPosition(i);
                            break;
                        }
                    }
                    // The popup opens only after a successful load. Its later dismissal is what
                    // returns the arrow and mIsSpread to the closed state.
                    showPop();
                } else {
                    setTitleImg();
                }

            }
        }, Classify.class, params);
        addDefaultRequest(sortRequest);
    }

}
