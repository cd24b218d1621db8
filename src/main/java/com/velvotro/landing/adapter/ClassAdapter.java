/*
 * Fills a list with class cards: each row shows a class's logo, name and school, and offers taps
 * that open the class circle, a QR dialog, and screens for sending a notice, homework or an
 * expression for that class. Rows reuse holders stored as view tags, and showAppInfoView rebinds
 * every field and listener on each call, so a recycled row never keeps the previous class. The
 * logged-in user decides whether the teacher-only icon shows, and the notifyDataSetChanged
 * overloads swap in a new list or user and redraw.
 */
package com.velvotro.landing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.SendExpressionActivity;
import com.velvotro.landing.activity.classcircle.SendNoticeActivity;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.alterdialog.QrDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * @Description: 列表适配
 *
 */
public class ClassAdapter extends BaseAdapter {
	
	private static final String TAG = ClassAdapter.class.getSimpleName();
    /**活动参数**/
    public static final String GROUP_NAME = "group_name";
    private Context context;
    private LoginedUser loginedUser;
    private List<Clazz> clazzList;

    public ClassAdapter(Context context, List<Clazz> clazzList, LoginedUser loginedUser) {
        this.context = context;
        this.clazzList = clazzList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows instead of failing on size().
        return Validators.isEmpty(clazzList) ? 0 : clazzList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Clazz at that position directly; there is no null guard here, so it relies
        // on getCount having returned a positive count.
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final Clazz clazz = clazzList.get(position);
        // A null entry gets a bare empty View with no holder tag, so the tag check below makes a
        // fresh row rather than casting null when that view comes back for reuse.
        if (clazz == null) {
            return new View(context);
        }

        ViewHolder viewHolder = null;
        if (null == convertView || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_class_item, null);
            viewHolder.top_layout = (LinearLayout) convertView.findViewById(R.id.top_layout);
            viewHolder.classIcon = (ImageView) convertView.findViewById(R.id.class_icon);
            viewHolder.className = (TextView) convertView.findViewById(R.id.class_name);
            viewHolder.classSchool = (TextView) convertView.findViewById(R.id.class_school);
            viewHolder.qrImage = (LinearLayout) convertView.findViewById(R.id.qr_image);
            viewHolder.sendNotice = (LinearLayout) convertView.findViewById(R.id.send_notice);
            viewHolder.sendSchoolwork = (LinearLayout) convertView.findViewById(R.id.send_schoolwork);
            viewHolder.sendExpression = (LinearLayout) convertView.findViewById(R.id.send_expression);
            viewHolder.wcjd = (ImageView) convertView.findViewById(R.id.my_setup);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        showAppInfoView(viewHolder, clazz);
        return convertView;
    }

    private void showAppInfoView(ViewHolder viewHolder, final Clazz clazz) {

            // An empty logo falls back to the default list image; otherwise the URL goes to
            // GlideUtil's circle loader along with that same drawable.
            if (Validators.isEmpty(clazz.getClassLogo())) {
                viewHolder.classIcon.setImageResource(R.drawable.img_index_list);
            } else {
            	GlideUtil.getInstance().loadCircleImage(context, viewHolder.classIcon, clazz.getClassLogo(), false, 0, R.drawable.img_index_list);
            }

            // Empty name and school set empty text explicitly, which clears values left on a
            // recycled row.
            if (!Validators.isEmpty(clazz.getClassName())) {
            	viewHolder.className.setText(clazz.getClassName());
            } else {
                viewHolder.className.setText("");
            }

            if (!Validators.isEmpty(clazz.getSchoolName())) {
                viewHolder.classSchool.setText(clazz.getSchoolName());
            } else {
                viewHolder.classSchool.setText("");
            }
            
            // Without a logged-in user both values stay 0, and because the check below requires a
            // non-zero id, the icon stays hidden.
            long loginUserId = 0;
            int userType = 0;
            if (loginedUser != null) {
            	loginUserId = loginedUser.getLdUserId();
                userType = loginedUser.getUserType().getValue();
            }

            // The wcjd icon shows only when the class has a creator, the user is that creator, and
            // the user type is TEACHER. For example, creator 42 viewed by teacher 42 shows it,
            // while a non-teacher with id 42 or teacher 7 hides it.
            if (clazz.getCreatorId() != 0 && loginUserId != 0 && loginUserId == clazz.getCreatorId() && userType == UserType.TEACHER.getValue()) {
                viewHolder.wcjd.setVisibility(View.VISIBLE);
            } else {
            	viewHolder.wcjd.setVisibility(View.GONE);
            }

            viewHolder.top_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("group_id", clazz.getClassId());
                    intent.setClass(context, ClassCircleActivity.class);
                    context.startActivity(intent);
                }
            });

            viewHolder.qrImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// The cast means this adapter must be built with an Activity context, or
                	// tapping the QR area throws ClassCastException.
                	QrDialogUtils.show((Activity)context, clazz, loginedUser);
                }
            });

            // Notice and homework both open SendNoticeActivity with the same extras, differing
            // only in the share_type value taken from ShareTypeEnum.
            viewHolder.sendNotice.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(context, SendNoticeActivity.class);
                    intent.putExtra("is_from_clazz_list", true);
                    intent.putExtra("share_type", ShareTypeEnum.NOTICE.getValue());
                    intent.putExtra("group_id", clazz.getClassId());
                    context.startActivity(intent);
                }
            });

            viewHolder.sendSchoolwork.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(context, SendNoticeActivity.class);
                    intent.putExtra("is_from_clazz_list", true);
                    intent.putExtra("share_type", ShareTypeEnum.HOME_WORK.getValue());
                    intent.putExtra("group_id", clazz.getClassId());
                    context.startActivity(intent);
                }
            });

            viewHolder.sendExpression.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // The expression screen takes the class id under classcircle_classid rather
                    // than group_id.
                    Intent intent = new Intent(context, SendExpressionActivity.class);
                    intent.putExtra("classcircle_classid", clazz.getClassId());
                    context.startActivity(intent);
                }
            });
    }

    /**
     * Replaces the class list and redraws; the list is held by reference, not copied.
     */
    public void notifyDataSetChanged(List<Clazz> clazzList){
    	this.clazzList = clazzList;
    	notifyDataSetChanged();
    }

    /**
     * Replaces only the user, which redraws rows so the creator icon and the QR dialog use the new
     * user.
     */
    public void notifyDataSetChanged(LoginedUser loginedUser){
    	this.loginedUser = loginedUser;
    	notifyDataSetChanged();
    }
    
    public void notifyDataSetChanged(List<Clazz> clazzList, LoginedUser loginedUser){
    	this.clazzList = clazzList;
    	this.loginedUser = loginedUser;
    	notifyDataSetChanged();
    }


    /**
     * Holds the row's child views so recycled rows skip findViewById; wcjd is the view with id
     * my_setup.
     */
    private static class ViewHolder {

        ImageView classIcon;
        TextView className;
        TextView classSchool;
        LinearLayout qrImage;
        LinearLayout sendNotice;
        LinearLayout sendSchoolwork;
        LinearLayout sendExpression;
        ImageView wcjd;
        LinearLayout top_layout;

    }
}
