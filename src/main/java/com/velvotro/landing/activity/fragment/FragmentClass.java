/*
 * Shows the logged-in user's classes in a list, with create, join and scan actions offered both
 * from a top popup menu and from the empty-list placeholder. onCreateView inflates or reuses the
 * root view, injects the annotated fields into it and builds the popup. onResume then reads the
 * user's classes from the local database and hands them to loadListData, which wires the adapter
 * and empty view on first use and afterwards only swaps the data. The hosting activity can also
 * push a ready-made list through callByActivity. Create and join first check the user's phone
 * number and send users without one to the phone-binding screen.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.crateclass.CreateClassActivity;
import com.velvotro.landing.activity.crateclass.InputClassNumActivity;
import com.velvotro.landing.activity.mysetting.BindPhoneActivity;
import com.velvotro.landing.adapter.ClassAdapter;
import com.velvotro.landing.common.RequestCodeInfo;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zbar.lib.CaptureActivity;

public class FragmentClass extends BaseFragment {
    private static final String TAG = FragmentClass.class.getSimpleName();

    /**
     * Request code (123) used when the popup's scan entry opens CaptureActivity.
     */
    public static final int RESULT_SAOYISAO = 123;
    //成员变量
    protected WeakReference<View> mRootView;
    /**
     * Fetched once per fragment instance; onResume uses it to read the classes owned by the
     * current user.
     */
    private ClazzDao clazzDao = DBManager.getClazzDao();
    /**
     * Stays null until the first loadListData call, which uses that null to decide between the
     * full list setup and a plain data swap.
     */
    private ClassAdapter classAdapter = null;

    //布局 变量
    @InjectView(R.id.class_listview)
    private ListView classListView;

    @InjectView(R.id.class_head)
    RelativeLayout classHead;
    @InjectView(R.id.class_title)
    ImageView classTitle;
    @InjectView(R.id.clazz)
    RelativeLayout clazz;

    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;

    @InjectView(R.id.noDataText)
    private TextView noDataText;

    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    @InjectView(R.id.midBlueBtn)
    private Button createClass;//创建班级

    @InjectView(R.id.join_class)
    private Button joinClass;//加入班级

    //加入班级，创建班级
    @InjectView(R.id.topPupopBtnArea)
    private LinearLayout topPupopBtn;
    /**
     * Rebuilt by initQuickMenu on every onCreateView; the menu item listeners and the header
     * button all reach the popup through this field.
     */
    private PopupWindow popupWindowTop;


    //Fragment的生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG,"onCreateView");
        // Reuse the cached root while the weak reference still holds it; inflate a new one the
        // first time or after it has been collected.
        if (mRootView == null || mRootView.get() == null) {
            View view = inflater.inflate(R.layout.frame_class, container, false);
            mRootView = new WeakReference<View>(view);
        }

        View childView = mRootView.get();
        //复用的View若仍挂在旧的父View上，先移除
        ViewGroup parent = (ViewGroup)childView.getParent();

        // A reused view may still be attached to the container from an earlier onCreateView, and
        // Android throws IllegalStateException when a view that already has a parent is added
        // again, so it is detached first.
        if (parent != null) {
            parent.removeView(childView);
        }

        //InjectView在父View中注入当前view
        ViewUtils.inject(this, childView);
        // Must run after inject, because the popup setup reads topPupopBtn and the show call
        // anchors on clazz.
        initView();
        return childView;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //快速创建加入班级菜单
        initQuickMenu();
    }

    private void initQuickMenu() {
        //快速加入，创建班级，扫一扫
        int width = (int) DisplayUtils.getRealPx(80);
        LinearLayout quick_menu = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.quick_menu_top,null);
        LinearLayout sys = (LinearLayout)quick_menu.findViewById(R.id.top_quick_sys);
        LinearLayout cjbj = (LinearLayout)quick_menu.findViewById(R.id.top_quick_cjbj);
        LinearLayout jrbj = (LinearLayout)quick_menu.findViewById(R.id.top_quick_jrbj);
        // Each menu entry dismisses the popup before launching, so its dismiss listener restores
        // the window alpha before the next screen opens.
        sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                getContext().startActivityForResult(intent,RESULT_SAOYISAO);
            }
        });
        cjbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();
                Intent intent = new Intent();
                String phone = getLoginedUser().getPhone();
                // Users without a phone number go to BindPhoneActivity instead; from_type is 0 on
                // the create path and 1 on the join path.
                if (Validators.isEmpty(phone)) {
                    intent.setClass(getContext(), BindPhoneActivity.class);
                    intent.putExtra("from_type", 0);
                    getContext().startActivity(intent);
                } else {
                    intent.setClass(getContext(), CreateClassActivity.class);
                    // Only creating a class waits for a result, delivered to the activity.
                    getContext().startActivityForResult(intent, RequestCodeInfo.CREATE_CLASS_CODE);
                }
            }
        });
        jrbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();
                Intent intent = new Intent();
                String phone = getLoginedUser().getPhone();
                if (Validators.isEmpty(phone)) {
                    intent.setClass(getContext(), BindPhoneActivity.class);
                    intent.putExtra("from_type", 1);
                    getContext().startActivity(intent);
                } else {
                    intent.setClass(getContext(), InputClassNumActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });

        // Width is 3.5 times the value returned by getRealPx(80); the last argument makes the
        // popup focusable.
        popupWindowTop = new PopupWindow(quick_menu, (int) (width * 3.5), LinearLayout.LayoutParams.WRAP_CONTENT,true);

        //设置popupwindow为透明色
        popupWindowTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.color_transparent ));
        // With a background drawable set and outside touches enabled, tapping outside the menu
        // closes it.
        popupWindowTop.setOutsideTouchable(true);
        // Undoes the 0.5 dimming applied when the popup is shown, however it was closed: menu tap,
        // outside tap or back.
        popupWindowTop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams l = getContext().getWindow().getAttributes();
                l.alpha = 1f;
                getContext().getWindow().setAttributes(l);
            }
        });

        // 添加进入 渐出动画
        int animStyle = R.style.top_popupwindow_anim;
        popupWindowTop.setAnimationStyle(animStyle);

        topPupopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowTop != null) {
                    int yPaddingTop = (int) DisplayUtils.getPxByDp(54);
                    int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
                    int xPadding = (int) (DisplayUtils.getPxByDp(25) - DisplayUtils.getPxByDp(19));
                    // Places the popup at the top-right of the window holding clazz: x is 25dp
                    // minus 19dp, i.e. 6dp in from the right edge, and y is 54dp plus the status
                    // bar height down from the top.
                    popupWindowTop.showAtLocation(clazz, Gravity.TOP | Gravity.RIGHT, xPadding, (yPaddingTop + statusBarHeight));
                    // Dims the whole activity window to half opacity while the menu is open.
                    WindowManager.LayoutParams l = getContext().getWindow().getAttributes();
                    l.alpha = 0.5f;
                    getContext().getWindow().setAttributes(l);
                }
            }
        });
    }


    //将班级数据加载到listView中
    private void loadListData(List<Clazz> classList){
        LogUtils.debug(TAG,"JSON："+JSONArray.toJSONString(classList));
        // Later loads only pass the new list to the existing adapter; the empty view, header and
        // adapter are wired just once.
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged(classList);
        } else {
            classAdapter = new ClassAdapter(getContext(), classList, getLoginedUser());
            // The placeholder's text and buttons are filled before it is registered as the list's
            // empty view.
            initEmptyView();
            classListView.setEmptyView(noDataLayout);
            classListView.addHeaderView(new View(getContext()));
            classListView.setAdapter(classAdapter);
        }
    }

    /**
     * 显示空白页面的View
     */
    private void initEmptyView() {
        // Fills the placeholder shown when the list has no items and wires its two buttons to the
        // same flows as the popup's create and join entries.
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setBackgroundResource(R.drawable.img_index_nodata);//没有班级时显示的图片
        noDataText.setText("您还未创建或加入任何班级哦");
        createClass.setText("创建班级");
        createClass.setVisibility(View.VISIBLE);
        createClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getLoginedUser().getPhone();
                Intent intent = new Intent();
                if (Validators.isEmpty(phone)) {
                    intent.setClass(getContext(), BindPhoneActivity.class);
                    intent.putExtra("from_type", 0);
                    getContext().startActivity(intent);
                } else {
                    intent.setClass(getContext(), CreateClassActivity.class);
                    getContext().startActivityForResult(intent, RequestCodeInfo.CREATE_CLASS_CODE);
                }
            }
        });
        joinClass.setVisibility(View.VISIBLE);
        joinClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getLoginedUser().getPhone();
                Intent intent = new Intent();
                if (Validators.isEmpty(phone)) {
                    intent.setClass(getContext(), BindPhoneActivity.class);
                    intent.putExtra("from_type", 1);
                    getContext().startActivity(intent);
                } else {
                    intent.setClass(getContext(), InputClassNumActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        List<Clazz> classList = null;
        LogUtils.debug(TAG,"onResume");
        // Reloads on every resume, filtered by the user's id and user-type value, so classes
        // created or joined on other screens appear when the user returns.
        classList = clazzDao.getClazzByOwnerId(getLoginedUser().getLdUserId(),getLoginedUser().getUserType().getValue());
        loadListData(classList);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 接收Activity调度的Command
     *
     * @param command
     * @param data
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG, "command = " + command);

        // classHead is null until ViewUtils.inject has run, so a command that arrives before the
        // view exists skips the list update and only reaches the base class.
        if (classHead == null) {
            return super.callByActivity(command, data);
        }

        //显示本地班级列表
        if(CommandEnum.SHOW_LOCAL_CLASS_LIST.getValue() == command){
            List<Clazz> clazzList = new ArrayList<Clazz>();
            // A missing, empty or null payload becomes an empty list, which leaves the adapter
            // empty so the placeholder shows.
            if (data != null && data.length > 0 && data[0] != null) {
                clazzList = (List<Clazz>) data[0];
            }
            loadListData(clazzList);
        }


       // Every command, whether handled here or not, is also passed on to the base class, and its
       // return value is returned.
       return super.callByActivity(command, data);
    }
}
