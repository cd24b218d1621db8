/*
 * Shows the members of one chat group as a sectioned list with a side letter bar. onCreate reads
 * the member list, group id and owner id from the launching Intent. initListView then turns the
 * members into a flat list of header and member rows: the owner comes first under its own header,
 * then the others, sorted by pinyin and grouped under the upper-cased first letter. While the rows
 * are built, the letters list gains one entry per new header, and initLetterIndex maps every
 * header name to its row position. The letter bar is added after layout and uses that map to
 * scroll the list.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.R2;
import com.selmelia.jyt.sdk.adapter.GroupMemberAdapter;
import com.selmelia.jyt.sdk.entity.BaseMenuDto;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.sdk.entity.GroupMemberMenuDto;
import com.selmelia.jyt.sdk.entity.SplitMenuDto;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.view.LetterSearchBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class JytGroupMemberActivity extends BaseActivity {

    @BindView(R2.id.returnBtn)
    RelativeLayout returnBtn;

    @BindView(R2.id.title)
    TextView title;

    @BindView(R2.id.listViewArea)
    RelativeLayout listViewArea;

    @BindView(R2.id.contactLv)
    ListView contactLv;

    //没有数据时的布局
    @BindView(R2.id.noDataLayout)
    LinearLayout noDataLayout;

    @BindView(R2.id.noDataImage)
    ImageView noDataImage;

    @BindView(R2.id.noDataText)
    TextView noDataText;

    /**
     * User id read from the "groupMaster" extra. The member whose user id equals it is shown first
     * under its own header, and the id is also passed to the adapter.
     */
    private String masterId;
    private String groupId;

    private GroupMemberAdapter groupMemberAdapter;

    private List<GroupMember> groupMemberList = new ArrayList<>();

    private LetterSearchBar letterSearchBar;
    /**
     * Header letters in the order their sections first appear. getGroupMemberList fills it and the
     * posted letter-bar task reads it later, so it must be emptied before each rebuild.
     */
    private List<String> letters = new ArrayList<String>(); //索引列表

    /**
     * Maps a header name to its row index in allMenuDtoList. initLetterIndex replaces the whole
     * map, and every touch on the letter bar reads it.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();

    /**
     * Rows shown by the adapter, mixing SplitMenuDto headers and GroupMemberMenuDto members. It is
     * cleared and refilled in place on each rebuild.
     */
    private List<BaseMenuDto> allMenuDtoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_group_member_list);
        // initData must run first because initListView reads groupMemberList and masterId.
        initData();
        initTitle();
        initListView();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra gives null, which is replaced below by an empty list, so later steps see
        // no members instead of null.
        groupMemberList = (List<GroupMember>) intent.getSerializableExtra("groupMemberList");
        if (groupMemberList == null) {
            groupMemberList = new ArrayList<>();
        }
        groupId = intent.getStringExtra("groupId");
        masterId = intent.getStringExtra("groupMaster");
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        title.setText("群成员");
    }

    private void initListView() {
        // letters must be emptied before getGroupMemberList runs, because that method skips any
        // letter already present, and stale entries would suppress headers. Any earlier letter bar
        // is also removed, so a rebuild does not stack a second one.
        clearLetters();
        allMenuDtoList.clear();
        List<BaseMenuDto> goodsMenuList = getGroupMemberList(groupMemberList);
        if (!Validators.isEmpty(goodsMenuList)) {
            allMenuDtoList.addAll(goodsMenuList);
        }
        // Runs after the rows are built so that letters is already filled; when there are no
        // letters, no bar is added.
        initLetterBar();
        initLetterIndex(allMenuDtoList);

        // The adapter is created once. Later calls reuse the same list object, refilled in place
        // above, and only notify.
        if(groupMemberAdapter == null) {
            groupMemberAdapter = new GroupMemberAdapter(this, allMenuDtoList, false, null, masterId, null);
            initEmptyView();
            // When the adapter has no rows, the ListView shows noDataLayout instead.
            contactLv.setEmptyView(noDataLayout);
            contactLv.setAdapter(groupMemberAdapter);
        }
        else {
            groupMemberAdapter.notifyDataSetChanged();
        }
    }

    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.mipmap.jyt_img_nodate_bjcy);
        noDataText.setText("暂无成员");
    }

    /**
     * Example with owner o and members whose pinyin is "li", "zhang" and "": the rows are [owner
     * header, o, L, li, Z, zhang, #, the empty-pinyin member]. Empty pinyin sorts last, so the "#"
     * section ends the list. With no members the method returns an immutable empty list, and the
     * caller copies only non-empty results.
     */
    private List<BaseMenuDto> getGroupMemberList(List<GroupMember> groupMembers) {
        if(Validators.isEmpty(groupMembers)) {
            return Collections.<BaseMenuDto>emptyList();
        }

        GroupMember groupMaster = null;//群主
        List<GroupMember> letterList = new ArrayList<>();//用字母排序
        for(GroupMember groupMember:groupMembers) {
            // Each member whose user id matches masterId is assigned here. With duplicate matches
            // the last one wins, and earlier matches are left out of the rows.
            if(groupMember.getUserId().equals(masterId)) {
                groupMaster = groupMember;
            }
            else {
                letterList.add(groupMember);
            }
        }
        sortByPinYin(letterList);

        List<BaseMenuDto> resultMemberList = new ArrayList<>();
        if(groupMaster != null) {
            SplitMenuDto splitMenuDto = new SplitMenuDto("群主");
            resultMemberList.add(splitMenuDto);

            GroupMemberMenuDto groupMemberMenuDto = new GroupMemberMenuDto();
            groupMemberMenuDto.setGroupMember(groupMaster);
            resultMemberList.add(groupMemberMenuDto);
        }

        if(!Validators.isEmpty(letterList)) {

            for(GroupMember groupMember:letterList) {
                String firstLetter;
                if(Validators.isEmpty(groupMember.getPinYin())) {
                    firstLetter = "#";
                }
                else {
                    // Only the first character is used, upper-cased, so "li" and "Li" share the
                    // "L" header.
                    firstLetter = groupMember.getPinYin().substring(0, 1).toUpperCase(); // 转换为大写
                }
                // A header is added only the first time a letter is seen. The sort keeps members
                // with the same leading pinyin character together, so such members fall under one
                // header.
                if(!Validators.isEmpty(firstLetter) && !letters.contains(firstLetter)) {
                    letters.add(firstLetter);

                    SplitMenuDto splitMenuDto = new SplitMenuDto(firstLetter);
                    resultMemberList.add(splitMenuDto);
                }
                GroupMemberMenuDto groupMemberMenuDto = new GroupMemberMenuDto();
                groupMemberMenuDto.setGroupMember(groupMember);
                resultMemberList.add(groupMemberMenuDto);
            }
        }
        return resultMemberList;
    }

    /**
     * Sorts in place. Null members go after non-null ones, and members with empty pinyin go after
     * those that have pinyin. The rest are ordered by case-sensitive String.compareTo.
     */
    private void sortByPinYin(List<GroupMember> groupMembers) {
        if(Validators.isEmpty(groupMembers)) {
            return;
        }

        Collections.sort(groupMembers, new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember g1, GroupMember g2) {
                if(g1 == null) {
                    return 1;
                }
                else if(g2 == null) {
                    return -1;
                }
                else {
                    String py1 = g1.getPinYin();
                    String py2 = g2.getPinYin();

                    if(Validators.isEmpty(py1)) {
                        return Validators.isEmpty(py2) ? 0 : 1;
                    }
                    else if(Validators.isEmpty(py2)) {
                        return -1;
                    }
                    return py1.compareTo(py2);
                }
            }
        });
    }


    //初始化字母索引位置
    private void initLetterIndex(List<BaseMenuDto> allMenuDtoList) {
        // Example: the rows [owner header, owner, L, li, Z, zhang] give {owner header name: 0,
        // "L": 2, "Z": 4}. A fresh map is built each time, so headers from an earlier rebuild do
        // not linger.
        indexMap = new HashMap<>();
        int count = allMenuDtoList.size();
        for(int i = 0; i < count; i++) {
            BaseMenuDto menuDto = allMenuDtoList.get(i);
            if(menuDto instanceof SplitMenuDto) {
                SplitMenuDto sectionMenuDto = (SplitMenuDto) menuDto;
                indexMap.put(sectionMenuDto.getName(), i);
            }
        }
    }

    private void clearLetters() {
        if(letterSearchBar != null) {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }
        letters.clear();
    }

    private void initLetterBar() {
        if (!Validators.isEmpty(letters)) {
            // Posted so that it runs after layout, when listViewArea has a measured height to size
            // the bar.
            listViewArea.post(new Runnable() {
                @Override
                public void run() {
                    int listViewHeight = listViewArea.getHeight();

                    // The bar is given the area's full height and the letters collected so far.
                    letterSearchBar = new LetterSearchBar(JytGroupMemberActivity.this, listViewHeight, letters.toArray(new String[0]), 25);
                    // The bar is 13 dp wide, pinned to the right with a 12 dp right margin, and
                    // centred vertically.
                    int sbWidth = (int) DisplayUtils.getPxByDp(JytGroupMemberActivity.this, 13);
                    RelativeLayout.LayoutParams lpSb = new RelativeLayout.LayoutParams(sbWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpSb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpSb.setMargins(0, 0, (int) DisplayUtils.getPxByDp(JytGroupMemberActivity.this, 12), 0);
                    lpSb.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    letterSearchBar.setLayoutParams(lpSb);
                    listViewArea.addView(letterSearchBar);
                    setLetterBar(letterSearchBar);
                    letterSearchBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setLetterBar(LetterSearchBar searchBar){
        searchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
            @Override
            public void letterChange(String position) {
                // Letters with no row in indexMap are ignored. Otherwise the list jumps to that
                // header row.
                if (indexMap.get(position) == null){
                    return;
                }
                int itemIndex = indexMap.get(position);
                contactLv.setSelection(itemIndex);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
