/*
 * Adds a configurable title bar on top of BaseActivity. The inherited setContentView binds the
 * eight header views, and each override here then calls initTitleBaseActivity to fill them from
 * the TitleBarWraper that initTitle returns. Subclasses describe their bar by overriding
 * initTitle; the default null leaves the header exactly as inflated.
 */
package com.selmelia.jyt.tool.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selmelia.jyt.tool.R;

/**
 * 带标题栏的activity基类
 */
public class BaseTitleActivity extends BaseActivity {

    // title start
    @BindView(R.id.returnBtn)
    protected ImageButton returnBtn;

    @BindView(R.id.quickBtnArea)
    protected FrameLayout quickBtnArea;

    @BindView(R.id.quickBtn)
    protected ImageView quickBtn;

    @BindView(R.id.title)
    protected TextView title;

    @BindView(R.id.rightBtn)
    protected TextView rightBtn;

    @BindView(R.id.moreSelectLayout)
    protected RelativeLayout moreSelectLayout;

    @BindView(R.id.moreImage)
    protected ImageView moreImage;

    @BindView(R.id.frameHead)
    protected RelativeLayout frameHead;

    /**
     * Read once per setContentView. As an inner class it must be built from an activity instance.
     * Views are only made visible here and never hidden, so anything left null or 0 keeps the
     * layout's own visibility.
     */
    public class TitleBarWraper{

        public boolean isShowTitleBar = true;

        /** 标题 */
        public String titleTxt = null;

        /** 返回按钮事件监听 */
        public View.OnClickListener returnBtnListener = null;

        /** 右按钮文本 */
        public String rightBtnTxt = null;

        /** 右按钮事件监听 */
        public View.OnClickListener rightBtnListener = null;

        /**
         * Drawable resource id for the image button; 0 means no image button.
         */
        public int rightBtnImg = 0;

        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener, String rightBtnTxt, View.OnClickListener rightBtnListener){
            this.titleTxt = titleTxt;
            this.returnBtnListener = returnBtnListener;
            this.rightBtnTxt = rightBtnTxt;
            this.rightBtnListener = rightBtnListener;
        }

        public TitleBarWraper(String titleTxt){
            this(titleTxt, null, null, null);
        }

        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener){
            this(titleTxt, returnBtnListener, null, null);
        }

        public TitleBarWraper(String titleTxt, String rightBtnTxt, View.OnClickListener rightBtnListener){
            this(titleTxt, null, rightBtnTxt, rightBtnListener);
        }

        /**
         * Image variant: rightBtnTxt stays null, so only moreSelectLayout is shown and it takes
         * rightBtnListener.
         */
        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener, int rightBtnImg, View.OnClickListener rightBtnListener){
            this(titleTxt, returnBtnListener, null, rightBtnListener);

            this.rightBtnImg = rightBtnImg;
        }
    }

    /**
     * Called on every setContentView; returning null skips all title setup.
     */
    protected TitleBarWraper initTitle(){
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // super must run first because it binds the fields that initTitleBaseActivity writes to.
        super.setContentView(layoutResID);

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

    protected void initTitleBaseActivity() {
        TitleBarWraper titleBarWraper = initTitle();

        // A wrapper with isShowTitleBar false skips setup entirely but does not hide the header.
        if (titleBarWraper != null && titleBarWraper.isShowTitleBar) {
            // 设置标题文字
            if (titleBarWraper.titleTxt != null) {
                title.setText(titleBarWraper.titleTxt);
            }
            // 初始化返回按钮
            if (titleBarWraper.returnBtnListener != null) {
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setOnClickListener(titleBarWraper.returnBtnListener);
            }
            // 初始化右按钮
            if (titleBarWraper.rightBtnTxt != null) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(titleBarWraper.rightBtnTxt);

                // Without a listener the text button is still shown but gets no click handler
                // here.
                if (titleBarWraper.rightBtnListener != null) {
                    rightBtn.setOnClickListener(titleBarWraper.rightBtnListener);
                }
            }

            // Checked separately from the text, so a wrapper with both text and image shows both
            // buttons sharing one listener.
            if(titleBarWraper.rightBtnImg != 0){

                moreSelectLayout.setVisibility(View.VISIBLE);

                moreImage.setBackgroundResource(titleBarWraper.rightBtnImg);

                if (titleBarWraper.rightBtnListener != null) {

                    moreSelectLayout.setOnClickListener(titleBarWraper.rightBtnListener);
                }
            }
        }
    }
}
