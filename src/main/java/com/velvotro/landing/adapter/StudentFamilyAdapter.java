/*
 * Lists the family members bound to a student, each with an avatar, a relation description, a
 * masked phone number and a delete button shown only to the class manager. Pressing delete opens a
 * confirmation dialog, and confirming calls deleteBind, which sends a remove-member request. On
 * success it deletes the member from the local ClazzMemberDao table, removes it from familyList,
 * refreshes the list and reports the new list through callback2. A failed request only shows the
 * server message and changes nothing locally.
 */
package com.velvotro.landing.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.RelationEnum;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.Callback2;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.CommonTwoBtnDialog;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentFamilyAdapter extends MBaseAdapter{
    /**
     * An Activity rather than a plain Context; it is used for inflation, the dialog, toasts and
     * the HTTP task.
     */
    private Activity context;
    
    private List<ClazzMember> familyList;
    private Clazz clazz;
    private LoginedUser loginedUser;
    private ClazzMemberDao clazzMemberDao;
    private Callback2 callback2;
    
    public StudentFamilyAdapter(Activity context, List<ClazzMember> familyList, LoginedUser loginedUser, Clazz clazz, ClazzMemberDao clazzMemberDao, Callback2 callback2) {
        this.context = context;
        this.familyList = familyList;
        this.clazz = clazz;
        this.loginedUser = loginedUser;
        this.clazzMemberDao = clazzMemberDao;
        this.callback2 = callback2;
    }

    /**
     * Replaces the backing list reference and redraws; deleteBind also goes through this after
     * removing an entry.
     */
    public void notifyDataSetChanged(List<ClazzMember> familyList) {
        this.familyList = familyList;
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return Validators.isEmpty(familyList) ? 0 : familyList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        Holder holder = new Holder();
        convertView = LayoutInflater.from(context).inflate(R.layout.student_family_item, null);
        holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
        holder.relationText = (TextView) convertView.findViewById(R.id.relationText);
        holder.phoneText = (TextView) convertView.findViewById(R.id.phoneText);
        holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
        
        final ClazzMember cm = familyList.get(position);
        if(cm == null) {
            // Placeholder for a null entry, which still counts toward getCount.
            return new View(context);
        }
        
        String url = cm.getIcon();
       
        if(Validators.isEmpty(url)) {
            holder.iconIv.setImageResource(R.drawable.img_list_user_default);
        } else {
            GlideUtil.getInstance().loadCornerImage(context, holder.iconIv, url, true, R.drawable.img_list_user_default, R.drawable.img_list_user_default, true, 5);
        }
        
        // 只有班主任能删除
        if(loginedUser.getLdUserId() == clazz.getManagerId()) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.deleteBtn.setVisibility(View.GONE);
        }
        
        // The member's relation value is looked up in RelationEnum, and that entry's description
        // is shown.
        String relationStr = RelationEnum.valueOf(cm.getRelation()).getDescription();
        holder.relationText.setText(relationStr);
        
        String phone = cm.getPhone();
        if(!Validators.isEmpty(phone)) {
            // Keeps the first three and the last four of eleven characters, so "12345678901"
            // becomes "123****8901". An empty phone leaves the layout's default text in place.
            phone = phone.substring(0, 3) + "****" + phone.substring(7,11);
            holder.phoneText.setText(phone);
        }
        
        holder.deleteBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 解绑
                CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "您确定要解绑吗？", "确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The request is sent before the dialog is dismissed; the list changes
                        // only later, in the success callback.
                        deleteBind(cm, position);
                        dialog.dismiss();
                    } 
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                commonTwoBtnDialog.show();
            }
        });
        return convertView;
    }
    
    /**
     * Removes one member from the class on the server, then mirrors the removal locally. position
     * is the row index captured when the row was bound, so familyList must still hold this member
     * there when the response arrives.
     */
    private void deleteBind(final ClazzMember clazzMember, final int position) {
        BaseHttpTask exitClassTask = new BaseHttpTask(context, true);
        exitClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(context, result.getMessage());
                
                // 删除数据库中的成员
                List<Long> idList = new ArrayList<Long>();
                // The local delete takes a list of ids, here a single one, scoped by class id and
                // the member's user type.
                idList.add(clazzMember.getPid());
                clazzMemberDao.deleteBatchByIdAndType(clazz.getClassId(), clazzMember.getUserType(), idList);
                // 刷新界面
                familyList.remove(position);
                // Calls the list-taking overload with the same list, which reassigns it and
                // refreshes the view.
                StudentFamilyAdapter.this.notifyDataSetChanged(familyList);
                
                // Passes true and the shortened list so the owner can update its own view of the
                // family.
                callback2.callback(true, familyList);
            }
        });
        exitClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        
        // The endpoint is built from the logged-in user's configured base URL.
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/class/removeMember.htm";
        Params param1 = new Params(httpUrl);
        
        // The request identifies the class by its PId and classId, and the member by its pid
        // (rpid) and user type (rptype).
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pid", clazz.getPId());
        paramsMap.put("cid", clazz.getClassId());
        paramsMap.put("rpid", clazzMember.getPid());
        paramsMap.put("rptype", clazzMember.getUserType());
        Params param2 = new Params(paramsMap);
        
        exitClassTask.execute(param1, param2);
    }
    
    private static class Holder {
        ImageView iconIv; // 头像
        TextView relationText; // 亲情
        TextView phoneText; // 电话号码
        Button deleteBtn; // 删除按钮
    }
}
