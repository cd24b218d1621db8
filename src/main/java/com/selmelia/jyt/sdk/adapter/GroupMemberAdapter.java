/*
 * Adapter for a mixed list of letter header rows and group member rows, which inflates a new view
 * on every getView call and picks the layout by the BaseMenuDto subtype. Member rows hide their
 * divider when they are last or when the next item is a header, and show a badge when the member's
 * userId equals masterId. In select mode each member row shows a checkbox whose checked state
 * comes from the keys of selectMap. A change to the checkbox, or a tap on the row that toggles it,
 * is reported through SelectMemberCallBack. The caller can then pass an updated map to
 * notifyDataSetChanged(Map) to redraw the list.
 */
package com.selmelia.jyt.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.entity.BaseMenuDto;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.sdk.entity.GroupMemberMenuDto;
import com.selmelia.jyt.sdk.entity.SplitMenuDto;
import com.selmelia.jyt.tool.adapter.MBaseAdapter;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.UserIconUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberAdapter extends MBaseAdapter {

    private static final String TAG = GroupMemberAdapter.class.getSimpleName();

    private Context context;
    private List<BaseMenuDto> baseMenuDtoList;

    /**
     * Fixed at construction; it decides between the checkbox with the toggle listener and the
     * plain row listener.
     */
    private boolean isSelectMode = false;// 如果是选择模式，则显示CheckBox
    /**
     * Keyed by userId, and only the keys are read. The adapter never adds entries; callers update
     * selection through notifyDataSetChanged(Map).
     */
    private Map<String, String> selectMap;// 选中的
    private SelectMemberCallBack memberCallBack;
    private int dp6;

    /**
     * Compared with each member's userId to decide which row shows the badge.
     */
    private String masterId;
    /**
     * Called with the checkbox's new state and the member each time a member's checkbox changes.
     */
    public interface SelectMemberCallBack{
        void selectOneMember(boolean isSelect, GroupMember groupMember);
    }

    /**
     * @param isSelectMode 是否是选择模式
     */
    public GroupMemberAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, boolean isSelectMode, Map<String, String> selectMap, String masterId, SelectMemberCallBack memberCallBack) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.isSelectMode = isSelectMode;
        this.selectMap = selectMap;
        this.masterId = masterId;
        this.memberCallBack = memberCallBack;
        dp6 = (int) DisplayUtils.getPxByDp(context, 6);
    }

    @Override
    public int getCount() {
        return Validators.isEmpty(baseMenuDtoList) ? 0 : baseMenuDtoList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null entry renders as an empty placeholder View.
        BaseMenuDto baseMenuDto = baseMenuDtoList.get(position);
        if (baseMenuDto == null) {
            return new View(context);
        }
        // 不复用convertView，每次重新创建
        convertView = null;
        if (baseMenuDto instanceof SplitMenuDto) {
            SplitHolder holder = new SplitHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jyt_address_split_letter_item, null);
            holder.tipTv = (TextView) convertView.findViewById(R.id.nameTv);

            SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
            holder.tipTv.setText(splitMenuDto.getName());
        } else if (baseMenuDto instanceof GroupMemberMenuDto) {
            GroupMemberMenuDto groupMemberMenuDto = (GroupMemberMenuDto) baseMenuDto;
            final GroupMember member = groupMemberMenuDto.getGroupMember();
            if (member == null) {
                return new View(context);
            }
            final MemberHolder holder = new MemberHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jyt_address_group_member_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.selectCb = (CheckBox) convertView.findViewById(R.id.selectCb);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.subjectTv = (TextView) convertView.findViewById(R.id.subjectTv);
            holder.line = convertView.findViewById(R.id.line);

            final String userId = member.getUserId();
            // userId must be non-null, since equals is called on it; a null masterId just means no
            // row shows the badge.
            boolean isMaster = userId.equals(masterId);//是否是群主

            holder.line.setVisibility(View.VISIBLE);
            // Example: for [header A, m1, m2, header B, m3], m1 shows its divider, m2 hides it
            // because a header follows, and m3 hides it because it is last.
            if (position == baseMenuDtoList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            }else {
                BaseMenuDto baseMenuDto2 = baseMenuDtoList.get(position + 1);
                //分割线不显示
                if (baseMenuDto2 == null || baseMenuDto2  instanceof SplitMenuDto) {
                    holder.line.setVisibility(View.GONE);
                }
            }

            if (isSelectMode) {
                if (selectMap == null) {
                    // A null map is replaced by an empty one, so containsKey works and no member
                    // starts checked; the caller does not see this new map.
                    selectMap = new HashMap<String, String>();
                }

                holder.selectCb.setVisibility(View.VISIBLE);
                holder.selectCb.setChecked(false);
                holder.selectCb.setEnabled(true);

                LogUtils.debug(TAG, "选中成员map的key：" + userId);
                if (selectMap.containsKey(userId)) {
                    holder.selectCb.setChecked(true);
                }

                // The listener is attached only after the initial checked state is set, so
                // restoring the state from selectMap does not fire the callback.
                holder.selectCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (memberCallBack != null) {
                            memberCallBack.selectOneMember(isChecked, member);
                        }
                    }
                });
            }else {
                holder.selectCb.setVisibility(View.GONE);
            }

            String iconUrl = member.getUserIcon();
            // The icon display style comes from the global environment config, so the same style
            // applies to all rows.
            int iconType = JytEnvConfigs.getInstance().getIconShowType();
            int defaultRes = R.mipmap.jyt_img_list_user_default;
            UserIconUtils.setUserIconImage(context, holder.iconIv, iconType, iconUrl, member.getName(), 6, defaultRes);

            if (isMaster) {         // 群主一栏显式'群主'标记
                holder.subjectTv.setVisibility(View.VISIBLE);
                holder.subjectTv.setBackgroundResource(R.drawable.jyt_bg_master_subject);
                holder.subjectTv.setText("群主");
                holder.subjectTv.setTextColor(context.getResources().getColor(R.color.jyt_color_head));
            }else {
                holder.subjectTv.setVisibility(View.GONE);
            }

            if (!isSelectMode) {
                holder.layout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View myview) {
                    }
                });
            }else {
                // In select mode a tap on the row flips the checkbox, which fires the listener
                // above and so reaches the callback.
                holder.layout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (holder.selectCb.isChecked()) {
                            holder.selectCb.setChecked(false);
                        }else {
                            holder.selectCb.setChecked(true);
                        }
                    }
                });
            }

            String nameStr = member.getName();
            holder.nameTv.setText(nameStr);
        }

        return convertView;
    }

    private static class MemberHolder {
        RelativeLayout layout;          // 用户bar布局
        ImageView iconIv;
        CheckBox selectCb;              //如果有选择模式，则出现此CheckBox
        TextView nameTv, subjectTv;
        View line;
    }

    private static class SplitHolder {
        TextView tipTv;
    }

    /**
     * Replaces the map reference and redraws; because getView rebuilds every row, each checkbox
     * takes its state from the new map.
     */
    public void notifyDataSetChanged(Map<String, String> selectMap) {
        this.selectMap = selectMap;
        notifyDataSetChanged();
    }
}
