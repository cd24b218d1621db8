/*
 * Adds a shared title bar to BaseActivity. Each setContentView overload first sets the layout
 * through the superclass, then binds the bar's views by id and configures them from the
 * TitleBarWraper that initTitle returns. Subclasses override initTitle to supply title text, a
 * return-button listener, and either a right text button or a right image button; the default null
 * leaves the bar as laid out. Any option that is set needs its matching view id in the layout.
 */
package com.velvotro.landing.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;

/**
 * 带有title的基础activity
 *
 */
public class BaseTitleActivity extends BaseActivity{
    /**
     * All the view fields are bound in initTitleBaseActivity after each setContentView and are
     * null before that.
     */
    protected RelativeLayout frameHead;//head frame

    protected  ImageButton returnBtn;  //返回按钮

    protected TextView rightBtn;  //右侧按钮(文本)

    protected  ImageView quickBtn; //右侧快捷按钮(图标)

    protected FrameLayout quickBtnArea; //右侧快捷按钮的区域

    protected  TextView title; //title文本

    protected RelativeLayout moreSelectLayout;        //右上角更多按钮
    protected ImageView moreImage;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The superclass must set the layout first so the lookups in initTitleBaseActivity can
        // find the bar's views.
        initTitleBaseActivity();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitleBaseActivity();
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBaseActivity();
    }

    /**
     * 初始化 title里的所有组件
     */
    protected void initTitleBaseActivity(){
        returnBtn = (ImageButton)findViewById(R.id.returnBtn);
        quickBtn = (ImageView)findViewById(R.id.quickBtn);
        quickBtnArea = (FrameLayout)findViewById(R.id.quickBtnArea);
        title = (TextView)findViewById(R.id.title);
        rightBtn = (TextView)findViewById(R.id.rightBtn);
        moreSelectLayout = (RelativeLayout)findViewById(R.id.moreSelectLayout);
        moreImage= (ImageView)findViewById(R.id.moreImage);
        frameHead = (RelativeLayout)findViewById(R.id.frameHead);
        // Called after the views are bound, so an override may touch the title views while
        // building its wrapper.
        TitleBarWraper titleBarWraper = initTitle();
        // A null wrapper, or isShowTitleBar set to false, skips all configuration and leaves the
        // XML defaults.
        if (titleBarWraper != null && titleBarWraper.isShowTitleBar) {
            if ((titleBarWraper != null) && (titleBarWraper.titleTxt != null)) {
                title.setText(titleBarWraper.titleTxt);
            }
            // The return button is made visible only when a listener is supplied, so a screen
            // without one keeps the button as laid out.
            if ((titleBarWraper != null) && (titleBarWraper.returnBtnListener != null)) {
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setOnClickListener(titleBarWraper.returnBtnListener);
            }
            if ((titleBarWraper != null) && (titleBarWraper.rightBtnTxt != null)) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(titleBarWraper.rightBtnTxt);
                if (titleBarWraper.rightBtnListener != null) {
                    rightBtn.setOnClickListener(titleBarWraper.rightBtnListener);
                }
            }
            // A value of 0 means no image. The drawable becomes the background of moreImage, and
            // the same rightBtnListener is attached to the surrounding moreSelectLayout.
            if ((titleBarWraper != null) && (titleBarWraper.rightBtnImg != 0)) {
                moreSelectLayout.setVisibility(View.VISIBLE);
                moreImage.setBackgroundResource(titleBarWraper.rightBtnImg);
                if (titleBarWraper.rightBtnListener != null) {
                    moreSelectLayout.setOnClickListener(titleBarWraper.rightBtnListener);
                }
            }
        }
    }
    /**
     * 所有页面自己定制，样式不同
     */
    protected  TitleBarWraper initTitle(){
        return null;
    }

    /**
     * 所有页面自己定制，样式不同
     */
    public class TitleBarWraper {
        /**
         * Defaults: the bar is shown with no title, no return listener, no right text and no right
         * image.
         */
        public boolean isShowTitleBar = true;
        public String titleTxt = null;
        public View.OnClickListener returnBtnListener = null;
        public String rightBtnTxt = null;
        public int rightBtnImg = 0;
        public  View.OnClickListener rightBtnListener = null;
        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener,
                              String rightBtnTxt, View.OnClickListener rightBtnListener) {
            this.titleTxt = titleTxt;
            this.returnBtnListener = returnBtnListener;
            this.rightBtnTxt = rightBtnTxt;
            this.rightBtnListener = rightBtnListener;
        }

        /**
         * Passes null right text, so this constructor shows only the image button and not the text
         * button.
         */
        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener,
                              int rightBtnImg, View.OnClickListener rightBtnListener) {
            this(titleTxt,returnBtnListener,null,rightBtnListener);
            this.rightBtnImg = rightBtnImg;
        }
        /**
         * Title only, so no return button or right button is configured.
         */
        public TitleBarWraper(String titleTxt) {
            this(titleTxt, null, null, null);
        }

        public TitleBarWraper(String titleTxt, String rightBtnTxt, View.OnClickListener rightBtnListener) {
            this(titleTxt, null, rightBtnTxt, rightBtnListener);
        }

        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener) {
            this(titleTxt, returnBtnListener, null, null);
        }
    }
}
