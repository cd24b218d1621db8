/*
 * Shows the members of one class as a grouped list: teachers first under a single header, then
 * students sorted by pinyin under initial-letter headers, with a side letter bar that scrolls to
 * those headers. Members come from the launching intent and are reloaded from the local database
 * when an update broadcast or a qualifying activity result arrives. With the select-mode extra
 * set, it tracks selections in two structures: selectedMemberMap, holding the chosen members per
 * class id, and selectPidAndTypeMap, holding keys the adapter reads to draw checkmarks. It
 * auto-selects the group master and returns both collections through setResult on confirm. Without
 * that extra, the search area opens a member search screen for the class instead.
 */
package com.velvotro.landing.activity.addressbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzMemberAdapter;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.BaseMenuDto;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.MemberMenuDto;
import com.velvotro.landing.entity.SplitMenuDto;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ReceiverUtils;
import com.velvotro.landing.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressClazzBookActivity extends BaseActivity {
    private static final String TAG = AddressClazzBookActivity.class.getSimpleName();
    public static final int REQUEST_CLAZZ_CONTACT = 11;

    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    /**
     * Not injected. It is built at runtime in initLetterBar, and clearLetters removes and drops it
     * before each list rebuild, so at most one bar sits in listViewArea.
     */
    private LetterSearchBar letterSearchBar;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.contactLv)
    private ListView contactLv;

    @InjectView(R.id.photoRlayout)
    private RelativeLayout photoRlayout;

    @InjectView(R.id.selectAllTv)
    private TextView selectAllTv;

    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    @InjectView(R.id.searchLayout)
    private RelativeLayout searchLayout;

    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;

    @InjectView(R.id.noDataText)
    private TextView noDataText;

    /**
     * Checked and unchecked icons for the select-all label, loaded once in initData and swapped by
     * refreshNumber.
     */
    private Drawable selectAllDrawable;
    private Drawable unSelectDrawable;

    private boolean isSelectMode = false; // 班级通讯录和对话群组选择班级通讯录
    private String groupName;
    private long classId;
    private ClazzMemberAdapter clazzmemberAdapter;

    private List<ClazzMember> clazzMemberList = new ArrayList<ClazzMember>(); // 当前班级下的成员列表

    private long masterPid; // 班级群主的ID
    private boolean isMaster = false; // 是否班级群主
    private ClazzMember masterMember; // 选择成员时群主不能被取消选中

    /**
     * Letter-bar labels in display order, filled as a side effect of getOneClazzMemberList: "老"
     * for the teacher block, then uppercase first pinyin letters of students.
     */
    private List<String> letters = new ArrayList<String>();
    /**
     * Maps a letter-bar label to the list position of its header row; initLetterIndex replaces it
     * on every rebuild.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();// 分组现实map

    private Map<Long, List<ClazzMember>> selectedMemberMap = new HashMap<Long, List<ClazzMember>>(); // 当选择是班级通讯录时：保存选中的班级下的成员列表；当选择班级下的老师或学生时：终端放回选中的班级和班级下选中的班级成员列表
    private List<Long> selectedClazzIds = new ArrayList<Long>(); // 选择班级下的老师或学生时，终端返回选中的班级ID
    /**
     * Keys are the pid, an underscore and the numeric user type, so the same pid as teacher and as
     * student gives two distinct keys; the value is the pid.
     */
    private Map<String, Long> selectPidAndTypeMap = new HashMap<String, Long>(); // 选择班级下的成员时，保存选中的成员pid和type，用在adapter选中选中时判断成员是否选中
    private List<BaseMenuDto> allMenuDtoList = new ArrayList<BaseMenuDto>(); // clazzmemberAdapter的数据源

    /**
     * Fetched once at construction and used only by refreshContact.
     */
    private ClazzMemberDao memberDao = DBManager.getClazzMemberDao();

    private BroadcastReceiver updateMemberCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_address_book);
        initData();
        initTitle();
        initView();
        initListView();
        initReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "requestCode：" + requestCode);
        // Only request code 1 with RESULT_OK triggers a reload; other results are only logged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // 从本地数据库重新加载成员列表
            refreshContact();

        }
    }

    /**
     * Replaces the intent-supplied members with the class's rows from the database and rebuilds
     * the list through the existing adapter. Selection maps are left untouched, so earlier
     * selections keep their keys. The bare RESULT_OK lets the caller know members changed; in
     * select mode a later confirm overrides it with a result carrying data.
     */
    private void refreshContact() {
        clazzMemberList.clear();
        List<ClazzMember> list = memberDao.getMembersByCid(classId, false);
        if (!Validators.isEmpty(list)) {
            clazzMemberList.addAll(list);
        }

        initListView();

        setResult(RESULT_OK);
    }

    /**
     * All extras default to false, null or 0, and the list and map extras fall back to empty
     * collections, so later code can iterate without null checks.
     */
    private void initData() {
        selectAllDrawable = getResources().getDrawable(R.drawable.icon_checkbox_sel);
        unSelectDrawable = getResources().getDrawable(R.drawable.icon_checkbox);

        Intent intent = getIntent();
        isSelectMode = intent.getBooleanExtra("is_select_mode", false);
        groupName = intent.getStringExtra("group_name");
        classId = intent.getLongExtra("group_id", 0);
        masterPid = intent.getLongExtra("master_pid", 0);
        clazzMemberList = (List<ClazzMember>) intent.getSerializableExtra("one_clazz_member_list");
        if (clazzMemberList == null) {
            clazzMemberList = new ArrayList<ClazzMember>();
        }

        if (isSelectMode) {
            long masterId = intent.getLongExtra("master_id", 0);
            // The current user is the master when the master_id extra equals the logged-in user's
            // id; a master is never auto-selected by selectOneMember.
            isMaster = masterId == getLoginedUser().getLdUserId();
            // masterMember is the first teacher whose pid equals masterPid; if none matches, it
            // stays null and auto-selection of the master is skipped.
            for (ClazzMember member : clazzMemberList) {
                if (masterPid == member.getPid() && member.getUserType() == UserType.TEACHER.getValue()) {
                    masterMember = member;
                    break;
                }
            }
            // Uses the caller's map so selections made on earlier visits to this or other classes
            // survive; initPidAndType must run after this assignment because it reads this map.
            selectedMemberMap = (Map<Long, List<ClazzMember>>) intent.getSerializableExtra("selected_member_map");
            if (selectedMemberMap == null) {
                selectedMemberMap = new HashMap<Long, List<ClazzMember>>();
            }

            initPidAndType();

            selectedClazzIds = (List<Long>) intent.getSerializableExtra("selected_clazz_ids");
            if (selectedClazzIds == null) {
                selectedClazzIds = new ArrayList<Long>();
            }
        }
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Falls back to a fixed title when no group name was passed.
        title.setText(!Validators.isEmpty(groupName) ? groupName : "通讯录");
    }

    private void initView() {
        // Select mode hides search and shows the selection bar; normal mode does the reverse.
        if (isSelectMode) {
            searchLayout.setVisibility(View.GONE);
            photoRlayout.setVisibility(View.VISIBLE);

            refreshNumber();

            selectAllTv.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    List<ClazzMember> selectMemberList = selectedMemberMap.get(classId);
                    int maxCount = clazzMemberList.size();
                    int count = Validators.isEmpty(selectMemberList) ? 0 : selectMemberList.size();
                    // Toggle rule: with 10 members and 10 selected, isSelect is false and all are
                    // deselected (the master teacher stays, see unSelectOneMember); with 3 of 10
                    // selected, all get selected; with no members, count 0 gives isSelect true and
                    // the loop does nothing.
                    boolean isSelect = count > 0 && count == maxCount ? false : true;
                    LogUtils.debug(TAG, isSelect ? "全选" : "取消全选");
                    for (ClazzMember member : clazzMemberList) {
                        if (member != null) {
                            if (isSelect) {
                                selectOneMember(member);
                            } else {
                                unSelectOneMember(member);
                            }
                        }
                    }
                    clazzmemberAdapter.notifyDataSetChanged(selectPidAndTypeMap);

                    refreshNumber();
                }
            });

            confirmBtn.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Keeps selectedClazzIds in step with whether this class has any selected
                    // member. remove(classId) boxes to Long and so removes by value, not by index.
                    if (Validators.isEmpty(selectedMemberMap.get(classId))) {
                        if (selectedClazzIds.contains(classId)) {
                            selectedClazzIds.remove(classId);
                        }
                    } else {
                        if (!selectedClazzIds.contains(classId)) {
                            selectedClazzIds.add(classId);
                        }
                    }

                    // Both collections travel back as Serializable extras under the same keys
                    // initData read, so the caller can pass them into the next launch.
                    Intent intent = new Intent();
                    intent.putExtra("selected_clazz_ids", (Serializable) selectedClazzIds);
                    intent.putExtra("selected_member_map", (Serializable) selectedMemberMap);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            photoRlayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Only the class id is passed; the search screen loads its own data.
                    Intent intent = new Intent(AddressClazzBookActivity.this, MemberSearchActivity.class);
                    intent.putExtra("group_id", classId);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Example: 3 of 10 members selected gives "确定(3/10)" with the unchecked icon; the checked icon
     * needs a non-zero count equal to the member count. The count includes an auto-added master.
     */
    private void refreshNumber() {
        if (isSelectMode) {
            List<ClazzMember> selectMemberList = selectedMemberMap.get(classId);
            int maxCount = clazzMemberList.size();
            int count = Validators.isEmpty(selectMemberList) ? 0 : selectMemberList.size();

            if (count > 0 && count == maxCount) {
                selectAllTv.setCompoundDrawablesWithIntrinsicBounds(selectAllDrawable, null, null, null);
            } else {
                selectAllTv.setCompoundDrawablesWithIntrinsicBounds(unSelectDrawable, null, null, null);
            }

            confirmBtn.setText("确定" + "(" + count + "/" + maxCount + ")");
        }
    }

    /**
     * Rebuilds the adapter's key map from this class's selected members only; entries for other
     * class ids are ignored.
     */
    private void initPidAndType() {
        if (selectPidAndTypeMap == null) {
            selectPidAndTypeMap = new HashMap<String, Long>();
        } else {
            selectPidAndTypeMap.clear();
        }

        if (selectedMemberMap != null && !Validators.isEmpty(selectedMemberMap.get(classId))) {
            for (ClazzMember member : selectedMemberMap.get(classId)) {
                if (member != null) {
                    selectPidAndTypeMap.put(member.getPid() + "_" + member.getUserType(), member.getPid());
                }
            }
        }
    }

    /**
     * Order matters: clearLetters must run before getOneClazzMemberList, which appends to letters;
     * initLetterBar reads letters; and initLetterIndex reads the freshly filled allMenuDtoList.
     */
    private void initListView() {
        clearLetters();

        allMenuDtoList.clear();
        List<BaseMenuDto> allList = getOneClazzMemberList(clazzMemberList);// 获取此班级下的成员
        if (!Validators.isEmpty(allList)) {
            // The list is refilled in place because the adapter keeps a reference to this same
            // object; only the first call creates the adapter, and later calls just notify it.
            allMenuDtoList.addAll(allList);
        }

        initLetterBar();
        initLetterIndex(allMenuDtoList);

        if (clazzmemberAdapter == null) {
            // Row taps call back here; the activity applies the change to its maps, then pushes
            // the key map back to the adapter and refreshes the counter.
            clazzmemberAdapter = new ClazzMemberAdapter(this, allMenuDtoList, isSelectMode, selectPidAndTypeMap, masterPid, new ClazzMemberAdapter.SelectMemberCallBack() {

                @Override
                public void selectOneMember(boolean isSelect, ClazzMember member) {
                    LogUtils.debug(TAG, "selectOneMember回调--member：" + JSON.toJSONString(member));
                    if (member != null) {
                        if (isSelect) {
                            AddressClazzBookActivity.this.selectOneMember(member);
                        } else {
                            AddressClazzBookActivity.this.unSelectOneMember(member);
                        }

                        clazzmemberAdapter.notifyDataSetChanged(selectPidAndTypeMap);

                        refreshNumber();
                    }
                }
            });

            initEmptyView();
            // The ListView shows noDataLayout whenever the adapter reports no rows.
            contactLv.setEmptyView(noDataLayout);

            contactLv.setAdapter(clazzmemberAdapter);
        } else {
            clazzmemberAdapter.notifyDataSetChanged();
        }
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_txl_nodata);
        noDataText.setText("暂无成员");
    }
    
    /**
     * Each ACTION_UPDATE_CONTACT broadcast reloads members from the database; onDestroy
     * unregisters the receiver.
     */
    private void initReceiver() {
        updateMemberCast = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshContact();
            }
        };
        
        ReceiverUtils.registerReceiver(this, updateMemberCast, Constants.ACTION_UPDATE_CONTACT);
    }

    private void clearLetters() {
        if (letterSearchBar != null) {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }
        letters.clear();
    }

    /**
     * No bar is added when letters is empty. Placement is 13dp wide, right-aligned with a 12dp
     * right margin and vertically centered in listViewArea.
     */
    private void initLetterBar() {
        if (!Validators.isEmpty(letters)) {
            // 设置搜索区
            letterSearchBar = new LetterSearchBar(AddressClazzBookActivity.this, letters.toArray(new String[letters.size()]),
                    25);

            int dp13 = (int) DisplayUtils.getPxByDp(13);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp13, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, 0, (int) DisplayUtils.getPxByDp(12), 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            letterSearchBar.setLayoutParams(lp);
            listViewArea.addView(letterSearchBar);

            setLetterBar(letterSearchBar);
            letterSearchBar.setVisibility(View.VISIBLE);
        }
    }

    /*** 分组选择索引 */
    private void initLetterIndex(List<BaseMenuDto> baseMenuDtoList) {
        // The teacher header "老师" is stored under "老" to match the label added for it; student
        // headers are keyed by their letter. Example: rows [老师, T1, T2, A, S1] give {"老"=0,
        // "A"=3}.
        indexMap = new HashMap<>();
        for (int i = 0, n = baseMenuDtoList.size(); i < n; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                if (splitMenuDto.getName().startsWith("老师")) {
                    indexMap.put("老", i);
                } else {
                    indexMap.put(splitMenuDto.getName(), i);
                }
            }
        }
    }

    private void setLetterBar(LetterSearchBar letterSearchBar) {
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String letter) {
                // Touching a label with no header row leaves the scroll position unchanged.
                Integer indexInteger = indexMap.get(letter);
                if (indexInteger != null) {
                    int index = indexInteger.intValue();
                    AddressClazzBookActivity.this.contactLv.setSelection(index);
                }
            }
        });
    }

    /**
     * Members whose user type is neither teacher nor student are dropped. An empty or null input
     * returns Collections.emptyList(), which callers only read and copy.
     */
    private List<BaseMenuDto> getOneClazzMemberList(List<ClazzMember> oneClazzMemberList) {
        List<BaseMenuDto> allList = Collections.emptyList();
        if (Validators.isEmpty(oneClazzMemberList)) {
            return allList;
        }

        // 班级成员
        List<ClazzMember> teacherList = new ArrayList<ClazzMember>();
        List<ClazzMember> studentList = new ArrayList<ClazzMember>();
        for (ClazzMember member : oneClazzMemberList) {
            if (member.getUserType() == UserType.TEACHER.getValue()) {
                teacherList.add(member);
            } else if (member.getUserType() == UserType.STUDENT.getValue()) {
                studentList.add(member);
            }
        }

        // 分别排序
        sortByPinYin(teacherList);
        sortByPinYin(studentList);

        allList = new ArrayList<BaseMenuDto>();
        // 老师
        if (!Validators.isEmpty(teacherList)) {
            letters.add("老");
            allList.add(new SplitMenuDto("老师"));
            for (ClazzMember member : teacherList) {
                MemberMenuDto dto = new MemberMenuDto();
                dto.setMember(member);
                allList.add(dto);
            }
        }
        // 学生
        if (!Validators.isEmpty(studentList)) {
            for (ClazzMember member : studentList) {
                // Example: pinyin "zhangsan" gives header "Z". Because students are sorted first,
                // each letter's header is added before its first student, and the contains check
                // stops repeats. Students with empty or null pinyin sort first and get no header,
                // so they follow the teacher block directly.
                String s = Validators.isEmpty(member.getPinyin()) ? "" : (member.getPinyin().substring(0, 1).toUpperCase());
                if (!Validators.isEmpty(s) && !letters.contains(s)) {
                    letters.add(s);
                    allList.add(new SplitMenuDto(s));
                }
                MemberMenuDto dto = new MemberMenuDto();
                dto.setMember(member);
                allList.add(dto);
            }
        }

        return allList;
    }

    /**
     * Null pinyin compares as "", so such members sort first. String.compareTo orders by UTF-16
     * code units and is case-sensitive.
     */
    private void sortByPinYin(List<ClazzMember> memberList) {
        if (!Validators.isEmpty(memberList)) {
            Collections.sort(memberList, new Comparator<ClazzMember>() {
                @Override
                public int compare(ClazzMember o1, ClazzMember o2) {
                    // 没有拼音的成员按空串排序
                    String pinyin1 = o1.getPinyin() == null ? "" : o1.getPinyin();
                    String pinyin2 = o2.getPinyin() == null ? "" : o2.getPinyin();
                    return pinyin1.compareTo(pinyin2);
                }
            });
        }
    }

    /**
     * 选中一个成员
     */
    private void selectOneMember(ClazzMember member) {
        // Adds the member to this class's selected list, unless contains (which depends on
        // ClazzMember equality) already finds it, and records its key. With a null member, only
        // the master step can run.
        boolean isMasterMember = false;
        if (member != null) {
            isMasterMember = member.getPid() == masterPid && member.getUserType() == UserType.TEACHER.getValue() ? true : false;

            // 班级选中成员保存对象
            if (selectedMemberMap.get(classId) == null) {
                List<ClazzMember> memberList = new ArrayList<ClazzMember>();
                memberList.add(member);
                selectedMemberMap.put(classId, memberList);
            } else {
                if (!selectedMemberMap.get(classId).contains(member)) {
                    selectedMemberMap.get(classId).add(member);
                }
            }

            // 选中成员pid和type
            String key = member.getPid() + "_" + member.getUserType();
            if (!selectPidAndTypeMap.containsKey(key)) {
                selectPidAndTypeMap.put(key, member.getPid());
            }
        }

        // The master is added with the same list and key format, so the adapter shows the master
        // checked as soon as any other member is picked.
        if (!isMaster && !isMasterMember && masterMember != null) {// 选中任何一个成员时群主都要被选中，班主任可能是群主
            // 班级选中成员保存对象
            if (selectedMemberMap.get(classId) == null) {
                List<ClazzMember> memberList = new ArrayList<ClazzMember>();
                memberList.add(masterMember);
                selectedMemberMap.put(classId, memberList);
            } else {
                if (!selectedMemberMap.get(classId).contains(masterMember)) {
                    selectedMemberMap.get(classId).add(masterMember);
                }
            }

            // 选中成员pid和type
            String key = masterMember.getPid() + "_" + masterMember.getUserType();
            if (!selectPidAndTypeMap.containsKey(key)) {
                selectPidAndTypeMap.put(key, masterMember.getPid());
            }
        }
    }

    /**
     * 取消选中一个成员
     */
    private void unSelectOneMember(ClazzMember member) {
        // Returns early for the master teacher, so the master can never be deselected here,
        // whether or not the current user is the master; other members lose both their key and
        // their list entry.
        LogUtils.debug(TAG, "取消选中一个成员");
        boolean isMasterMember = false;
        if (member != null) {
            isMasterMember = member.getPid() == masterPid && member.getUserType() == UserType.TEACHER.getValue() ? true : false;
            if (isMasterMember) {
                return;
            }
            // 选中的成员pid和type
            String key = member.getPid() + "_" + member.getUserType();
            if (selectPidAndTypeMap.containsKey(key)) {
                selectPidAndTypeMap.remove(key);
            }
            // 班级选中的成员保存对象
            if (selectedMemberMap.get(classId) != null) {
                if (selectedMemberMap.get(classId).contains(member)) {
                    selectedMemberMap.get(classId).remove(member);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Pairs with the registration in initReceiver so no broadcast reaches the activity after
        // it is destroyed.
        ReceiverUtils.unregisterReceiver(this, updateMemberCast);
    }
}
