package com.velvotro.landing.activity.fragment.call;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class CallFragmentActivity extends FragmentActivity implements CallByFragmentListener{

    private static final String TAG = CallFragmentActivity.class.getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set the activity content from a layout resource.  The resource will be
     * inflated, adding all top-level views to the activity.
     *
     * @param layoutResID Resource ID to be inflated.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initAn runs after the layout is in place, because findViewById returns null before that.
        // Every overload repeats the injection.
        initAn();
    }
    /**
     * Set the activity content to an explicit view.  This view is placed
     * directly into the activity's view hierarchy.  It can itself be a complex
     * view hierarchy.
     *
     * @param view       The desired content to display.
     * @param params     Layout parameters for the view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initAn();
    }
    /**
     * Set the activity content to an explicit view.  This view is placed
     * directly into the activity's view hierarchy.  It can itself be a complex
     * view hierarchy.  When calling this method, the layout parameters of the
     * specified view are ignored.  Both the width and the height of the view are
     * set by default to {@link ViewGroup.LayoutParams#MATCH_PARENT}. To use
     * your own layout parameters, invoke
     * {@link #setContentView(android.view.View, android.view.ViewGroup.LayoutParams)}
     * instead.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAn();
    }
    private void initAn() {
        // getDeclaredFields sees only fields declared on the runtime subclass. Annotated fields in
        // any superclass are never injected.
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            initInjectView(fields[i]);
            initInjectParamThis(fields[i]);
        }
    }
    private void initInjectView(Field field) {
        InjectView v = field.getAnnotation(InjectView.class);
        if (v != null) {
            try {
                View view = findViewById(v.value());
                // If the id is not in the current layout, the field keeps its old value instead of
                // being set to null.
                if (view != null) {
                    field.setAccessible(true);
                    field.set(this, view);
                }
            } catch (Exception e) {
                // A failure is only logged. The field stays unset, so later use of it can throw
                // NullPointerException.
                Log.e(TAG, "注解[InjectView]注入异常，原因：" + e.getMessage(),e);
            }
        }
    }
    private void initInjectParamThis(Field field) {
        InjectParamThis v = field.getAnnotation(InjectParamThis.class);
        if (v != null) {
            try {
                field.setAccessible(true);
                // The annotated class needs a public constructor taking a Context, since
                // getConstructor finds only public ones. Each setContentView call creates a fresh
                // instance.
                Constructor<?> cons = v.value().getConstructor(Context.class);
                field.set(this, cons.newInstance(this));
            } catch (Exception e) {
                Log.e(TAG, "注解[InjectParamThis]注入异常，原因：" + e.getMessage(),e);
            }
        }
    }
    /**
     * 通过标签找到当前Activity里面的Fragment,并调用Fragment里面的{@link CallByActivityListener#callByActivity(int, Object...)}
     * 方法，传递参数，并返回{@link CallByActivityListener#callByActivity(int, Object...)}
     */
    protected boolean callFragment(String tag, int command, Object... args) {
        boolean flag = false;
        // This returns false when no fragment has this tag. A fragment that is found must
        // implement CallByActivityListener, or the cast throws.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        LogUtils.debug(TAG,"tag = " + tag +",command = " + command);
        if (fragment == null){
            LogUtils.info(TAG,"没有这个Fragment."+ tag + " command."+ command);
            flag = false;
        }else{
            CallByActivityListener callByActivityListener = (CallByActivityListener)fragment;
            flag = callByActivityListener.callByActivity(command, args);
        }
        return flag;
    }

    @Override
    public void callByFragment(int command, Object... obj) {

    }
}
