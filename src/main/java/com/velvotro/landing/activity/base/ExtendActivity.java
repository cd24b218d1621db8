/*
 * Activity base that runs view injection after every setContentView overload. Fields annotated
 * with @InjectView are therefore filled as soon as any layout is set.
 */
package com.velvotro.landing.activity.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * 设置布局后注入@InjectView标注的控件
 */
public class ExtendActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injecting from the decor view searches the whole window, not only the content view.
        ViewUtils.inject(this, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.inject(this, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtils.inject(this, getWindow().getDecorView());
    }
}
