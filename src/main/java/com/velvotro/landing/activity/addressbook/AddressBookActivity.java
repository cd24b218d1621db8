/*
 * Shows the logged-in user's classes as an address book, each row giving a class name and its
 * member count. initData loads the classes owned by the user's id and user type, then loads their
 * members into a map keyed by class id. initListView wraps each class and its members in a
 * ClazzMemberItem and binds them to the ListView, so initData must run first. Tapping a row opens
 * AddressClazzBookActivity with request code 11, and an OK result reloads both data sets and
 * rebinds the list. The adapter also reads member counts straight from allMemberMap, so that map
 * must stay in step with the item list.
 */
package com.velvotro.landing.activity.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzMemberItem;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *      通讯录页面
 */
public class AddressBookActivity extends BaseActivity {
    private static final String TAG = AddressBookActivity.class.getSimpleName();
    /** 所有成员 */
    private Map<Long, List<ClazzMember>> allMemberMap = new HashMap<>();
    private List<Clazz> allClazzList = new ArrayList<>();

    /**
     * Built on the first initListView call only; later refreshes reuse it and swap in a new item
     * list.
     */
    private ClazzAdapter clazzAdapter;
    /** 班级数据库 */
    private ClazzDao clazzDao = DBManager.getClazzDao();
    /** 班级成员数据库 */
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contactLv)
    private ListView contactLv;

    /****** emptyView ********/
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;

    /**
     * Intent extra keys; the row click sends IS_SELECT_MODE, GROUP_NAME, GROUP_ID, MASTER_PID and
     * ONE_CLAZZ_MEMBER_LIST to the class screen.
     */
    public static final String IS_SELECT_MODE = "is_select_mode";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_ID = "group_id";
    public static final String MASTER_PID = "master_pid";
    public static final String MASTER_ID = "master_id";
    public static final String ONE_CLAZZ_MEMBER_LIST = "one_clazz_member_list";
    public static final String SELECTED_MEMBER_MAP = "selected_member_map";
    public static final String SELECTED_CLAZZ_IDS = "selected_clazz_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_book);

        // Data is loaded before initListView because the rows are built from allClazzList and
        // allMemberMap.
        initData();

        initTitle();

        initListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the shown list untouched.
        if (resultCode != RESULT_OK) {
            return ;
        }
        switch (requestCode) {
            // Matches the request code used by the row click, so returning OK from a class screen
            // reloads everything from the database.
            case 11:
                refreshContact();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新通讯录
     */
    private void refreshContact() {
        initData();
        // The adapter already exists at this point, so this only replaces its item list and
        // notifies the ListView.
        initListView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        allClazzList = clazzDao.getClazzByOwnerId(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue());
        // If the user owns no classes, this id list stays empty and is still passed to
        // getAllMembersMap.
        List<Long> cIds = new ArrayList<Long>();
        if (!Validators.isEmpty(allClazzList)) {
            for (Clazz clazz : allClazzList) {
                cIds.add(clazz.getClassId());
            }
        }
        allMemberMap = clazzMemberDao.getAllMembersMap(cIds, false);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AddressBookActivity.this.finish();
            }
        });

        title.setText("通讯录");
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        List<ClazzMemberItem> itemList = new ArrayList<>();
        for (Clazz clazz : allClazzList) {
            ClazzMemberItem item = new ClazzMemberItem();
            item.setClazz(clazz);
            // May set a null member list when the map has no entry for this class id.
            item.setMemberList(allMemberMap.get(clazz.getClassId()));

            itemList.add(item);
        }

        // On first setup the empty view is configured and attached, so it appears whenever
        // getCount returns 0, that is, when there are no classes.
        if (clazzAdapter == null) {
            clazzAdapter = new ClazzAdapter(itemList);
            initEmptyView();
            contactLv.setEmptyView(noDataLayout);
            contactLv.setAdapter(clazzAdapter);
        } else {
            clazzAdapter.notifyDataSetChanged(itemList);
        }
    }

    /**
     * 初始化emptyView
     */
    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_txl_nodata);
        noDataText.setText("您还未创建或加入任何班级哦");
    }

    /**
     * 班级
     */
    private static class ClazzHolder {
        RelativeLayout clazzLayout;
        TextView nameTv;
        TextView numTv;
    }

    private class ClazzAdapter extends MBaseAdapter {
        private List<ClazzMemberItem> clazzMemberItemList;

        public ClazzAdapter(List<ClazzMemberItem> clazzMemberItemList) {
            this.clazzMemberItemList = clazzMemberItemList;
        }

        @Override
        public int getCount() {
            // A null or empty item list counts as zero rows rather than failing.
            return Validators.isEmpty(clazzMemberItemList) ? 0 : clazzMemberItemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClazzMemberItem item = clazzMemberItemList.get(position);
            // A null item, a null class or a class id of 0 gets a blank, tagless placeholder
            // instead of a real row.
            if (item == null) {
                return new View(AddressBookActivity.this);
            }

            final Clazz clazz = item.getClazz();
            if (clazz == null || clazz.getClassId() == 0) {
                return new View(AddressBookActivity.this);
            }

            ClazzHolder clazzHolder = null;
            // Placeholders carry no tag, so a recycled placeholder is re-inflated here rather than
            // cast to ClazzHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(AddressBookActivity.this).inflate(R.layout.address_clazz_item, null);
                clazzHolder = new ClazzHolder();
                clazzHolder.clazzLayout = (RelativeLayout) convertView.findViewById(R.id.clazzRlayout);
                clazzHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                clazzHolder.numTv = (TextView) convertView.findViewById(R.id.numTv);

                convertView.setTag(clazzHolder);
            } else {
                clazzHolder = (ClazzHolder) convertView.getTag();
            }
            clazzHolder.nameTv.setText(clazz.getClassName());
            // The count comes from the shared map, not the item; both were filled from the same
            // map, so a class with 3 members shows "3" and a class with no entry shows "0".
            final List<ClazzMember> list = allMemberMap.get(clazz.getClassId());
            clazzHolder.numTv.setText(Validators.isEmpty(list) ? "0" : String.valueOf(list.size()));
            // The listener is set again on every bind so that a recycled row opens the class at
            // its current position, not the one it showed before.
            clazzHolder.clazzLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(AddressBookActivity.this, AddressClazzBookActivity.class);
                    intent.putExtra(IS_SELECT_MODE, false);
                    intent.putExtra(GROUP_NAME, clazz.getClassName());
                    intent.putExtra(GROUP_ID, clazz.getClassId());
                    intent.putExtra(MASTER_PID, clazz.getManagerPid());
                    // The member list is sent as a Serializable extra; when the class has no map
                    // entry, null is sent.
                    intent.putExtra(ONE_CLAZZ_MEMBER_LIST, (Serializable) list);
                    // Request code 11 is what onActivityResult checks to trigger refreshContact.
                    startActivityForResult(intent, 11);
                }
            });

            return convertView;
        }

        /**
         * Keeps the given list by reference and redraws, and the refresh path uses this in place
         * of a new adapter.
         */
        public void notifyDataSetChanged(List<ClazzMemberItem> clazzMemberItemList) {
            this.clazzMemberItemList = clazzMemberItemList;
            this.notifyDataSetChanged();
        }
    }
}
