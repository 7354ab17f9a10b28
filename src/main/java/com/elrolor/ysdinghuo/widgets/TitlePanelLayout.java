/*
 * Custom title bar that inflates its layout into itself and then controls the status strip, title
 * area, back control, right text, add icon, search bar and close control. Both constructors fill
 * the color, flag and text fields, from defaults or from XML attributes, and then call init(),
 * which looks up the child views and applies those fields. After that, the public setters change
 * the visibility, text, color, image and listeners of the views found there. The back, right-text
 * and right-image listeners hide the soft keyboard before forwarding the click. setOnCloseListener
 * switches to close mode and keeps the title's left padding in step with the title's measured
 * width.
 */
package com.elrolor.ysdinghuo.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.common.util.DensityUtil;

/**
 * app的头部标题栏
 *
 */

public class TitlePanelLayout extends LinearLayout{

    /**
     * mContext is used for inflation and color lookups, and setSaveEnabled casts it to Activity.
     */
    private Context mContext;
    private ImageView mBackView,mImageViewAdd;
    private String title,str_right;
    private TextView mTextViewTitle,mTextViewRight,tv_close,tv_back;
    private View mView,mViewBacktrack,mViewAboAdd,v_status;
    private FrameLayout mFrameLayout,fl_title_area;
    private RelativeLayout rl_title_area;
    private LinearLayout mLineaLayoutSearch;
    /**
     * Applied once by init(). righttxtcolor is only set by the attribute constructor; in the
     * code-only constructor str_right stays null, so the right text is hidden and the color is
     * never read.
     */
    private int statubg,bgcolor,titlecolor,righttxtcolor;

    /**
     * 是否显示返回按钮
     */
    private boolean isbacktrack;

    /**
     * 是否显示增加按钮
     */
    private boolean isaddition;

    /**
     * 显示搜索栏
     */
    private boolean issearch;

    /**
     * 显示保存按钮
     */
    private boolean issave;

    /**
     * Read from the backtype attribute, defaulting to 2.
     */
    private int type=2;

    /**
     * Code-only constructor: back and add are shown, there is no title or right text, and search
     * and save stay false.
     */
    public TitlePanelLayout(Context context) {
        super(context);
        mContext = context;
        isbacktrack = isaddition = true;
        statubg = ContextCompat.getColor(mContext, R.color.colorStatusBar);
        bgcolor = ContextCompat.getColor(mContext, R.color.color_20ade5);
        titlecolor = ContextCompat.getColor(mContext, R.color.colorTitleBar);
        init();
    }
    public TitlePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray array = getResources().obtainAttributes(attrs,
                R.styleable.TitPanelLayout);
        title = array.getString(R.styleable.TitPanelLayout_titles);
        str_right = array.getString(R.styleable.TitPanelLayout_righttxt);
        isbacktrack = array.getBoolean(R.styleable.TitPanelLayout_back, true);
        isaddition = array.getBoolean(R.styleable.TitPanelLayout_add, true);
        issave = array.getBoolean(R.styleable.TitPanelLayout_save, false);
        issearch = array.getBoolean(R.styleable.TitPanelLayout_search, false);
        type = array.getInt(R.styleable.TitPanelLayout_backtype,2);
        statubg = array.getColor(R.styleable.TitPanelLayout_statubg,ContextCompat.getColor(mContext, R.color.colorStatusBar));
        bgcolor = array.getColor(R.styleable.TitPanelLayout_bg,ContextCompat.getColor(mContext, R.color.color_20ade5));
        titlecolor = array.getColor(R.styleable.TitPanelLayout_titlecolor,ContextCompat.getColor(mContext, R.color.colorTitleBar));
        righttxtcolor = array.getColor(R.styleable.TitPanelLayout_righttxtbg,ContextCompat.getColor(mContext, R.color.color_121216));
        init();
        // Recycling after init() is fine because every attribute was already copied into a field.
        array.recycle();
    }

    private void init() {
        // Because this layout is passed as the root, the children are attached to it and inflate
        // returns this panel, so mView is the panel itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_title_panel, this);
        fl_title_area = mView.findViewById(R.id.fl_title_area);
        rl_title_area = mView.findViewById(R.id.rl_title_area);
        v_status = mView.findViewById(R.id.v_status);
        mTextViewTitle = mView.findViewById(R.id.tv_title_panel);
        mViewBacktrack = mView.findViewById(R.id.view_backtrack);
        mBackView = mView.findViewById(R.id.mViewBacktrack);
        mViewAboAdd = mView.findViewById(R.id.view_abo_add);
        mTextViewRight = mView.findViewById(R.id.tv_toolbar_right);
        mLineaLayoutSearch = mView.findViewById(R.id.ll_tpl_search);
        mImageViewAdd = mView.findViewById(R.id.iv_addition);
        tv_close = mView.findViewById(R.id.tv_close);
        tv_back = mView.findViewById(R.id.tv_back);
        // setCenterTitleTextColor also colors the right text, close and back texts. The right text
        // color is overridden below when str_right is non-empty, so this order must stay.
        setStatuBg(statubg);
        setTitleBg(bgcolor);
        setCenterTitleTextColor(titlecolor);
        mTextViewTitle.setText(title);
        if(isbacktrack){
            mViewBacktrack.setVisibility(View.VISIBLE);
        }else {
            mViewBacktrack.setVisibility(View.GONE);
        }
        // The close control always starts hidden; only setOnCloseListener shows it.
        tv_close.setVisibility(GONE);
        if(isaddition){
            mViewAboAdd.setVisibility(View.VISIBLE);
        }else {
            mViewAboAdd.setVisibility(View.GONE);
        }
        if (TextUtil.isNotEmpty(str_right)) {
            mTextViewRight.setText(str_right);
            mTextViewRight.setTextColor(righttxtcolor);
            mTextViewRight.setVisibility(View.VISIBLE);
        } else {
            mTextViewRight.setVisibility(View.GONE);
        }

        if(issearch){
            mLineaLayoutSearch.setVisibility(View.VISIBLE);
        }else {
            mLineaLayoutSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The tint
     * applies to the drawable currently shown, so a later changeArrow or showBackImage replaces it
     * with an untinted image.
     */
    public void changeColor(String color){
        int uiColor = Color.parseColor(color);
        Drawable drawable = mBackView.getDrawable();
        ColorStateList colorStateList = ColorStateList.valueOf(uiColor);

        Drawable wrap = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrap, colorStateList);
        mBackView.setImageDrawable(wrap);
    }
    /**
     * 改变图片的颜色
     * @param drawable
     * @param colors
     * @return
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The drawable is wrapped so that a tint list can be applied on all supported API levels.
        // The wrapped drawable is returned and must be the one that gets displayed.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * 设置搜索栏的点击事件
     * @param l
     */
    public void setOnClickSearch(OnClickListener l){
        // A null listener is ignored, which keeps any listener set earlier.
        if(l != null){
            mLineaLayoutSearch.setOnClickListener(l);
        }
    }
    /***
     * 设置右上角TextView的内容
     * @param txt
     */
    public void setRightText(String txt) {
        mTextViewRight.setText(txt);
    }
    /**
     * @param l 监听
     * 设置右上角监听事件
     */
    public void setOnClickAddition(OnClickListener l){
        if(l != null){
            mViewAboAdd.setOnClickListener(l);
        }
    }

    /***
     * 修改显示为有关闭按钮
     * @param clickListener
     */
    public void setOnCloseListener(OnClickListener clickListener){
        // Turns on close mode. The close and back texts become visible, the padding is
        // recalculated for the current title, and a watcher is added so later title changes are
        // handled as well.
        tv_close.setVisibility(VISIBLE);
        tv_back.setVisibility(VISIBLE);
        resetTitleTextShow(mTextViewTitle.getText().toString());
        if (clickListener != null) {
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                }
            });
        }
        mTextViewTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty title skips the recalculation, so the padding from the previous title
                // stays.
                if (TextUtil.isNotEmpty(s.toString())) {
                    resetTitleTextShow(s.toString());
                }
            }
        });
    }
    /***
     * 隐藏右边文字
     */
    public void hideRightText(){
        mTextViewRight.setVisibility(GONE);
    }
    /***
     * 显示右边文字
     */
    public void showRightText(){
        mTextViewRight.setVisibility(VISIBLE);
    }

    /** 隐藏返回 */
    public void hideBack(){
        // INVISIBLE keeps the control's space, so the title does not shift sideways. init() uses
        // GONE, which does not keep the space.
        mViewBacktrack.setVisibility(INVISIBLE);
    }
    /** 显示返回 */
    public void showBack(){
        mViewBacktrack.setVisibility(VISIBLE);
    }

    public void showBackImage(){
        mBackView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.common_icon_arrow_grey_right));
        // Rotating the right-pointing arrow by 180 degrees makes it point left.
        mBackView.setRotation(180);
    }
    public void setOnClickBacktrack(final OnClickListener l) {
        if (l != null) {
            mViewBacktrack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the caller's listener runs, so the listener
                    // sees a closed keyboard.
                    hideSofeInput(v);
                    l.onClick(v);
                }
            });
        }
    }
    /**
     * A resId of 0 hides the icon. With a non-empty color, a fresh drawable is tinted; with an
     * empty color, the resource is shown untinted. parseColor throws on an invalid color string.
     */
    public void setAddViewRes(int resId,String color) {
        if (resId != 0) {
            mImageViewAdd.setVisibility(VISIBLE);
            if(TextUtil.isNotEmpty(color)){
                int uiColor = Color.parseColor(color);
                Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                drawable = tintDrawable(drawable,ColorStateList.valueOf(uiColor));
                mImageViewAdd.setImageDrawable(drawable);
            }else {
                mImageViewAdd.setImageResource(resId);
            }
        } else {
            mImageViewAdd.setVisibility(GONE);
        }
    }
    public void setOnClickRightTxt(final OnClickListener l) {
        if (l != null) {
            mTextViewRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSofeInput(v);
                    l.onClick(v);
                }
            });
        }
    }

    /***
     * 设置右边图片的点击事件
     * @param l
     */
    public void setOnClickRightImg(final OnClickListener l) {
        if (l != null) {
            mImageViewAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSofeInput(v);
                    l.onClick(v);
                }
            });
        }
    }

    /****
     * 根据标题长度调整标题区域的左边距
     * @param text
     */
    private void resetTitleTextShow(String text) {
        // Measures the unwrapped title width against maxWidth, which is the screen width minus
        // 110dp. Example: screen 1080px at density 3 gives maxWidth = 1080 − 330 = 750. A title
        // 400px wide is above 300 (0.4) but not above 600 (0.8), so it gets 60dp, which is 180px.
        TextPaint textPaint = mTextViewTitle.getPaint();
        float desiredWidth = Layout.getDesiredWidth(text, 0, text.length(), textPaint);
        double maxWidth = (float) (DensityUtil.getScreenWidth() - DensityUtil.dip2px(110));
        int padding = 0;
        // The thresholds are checked from the widest down. Above 0.8 gives 110dp, above 0.4 gives
        // 60dp, above 0.3 gives 30dp, and anything else gives 0.
        if (desiredWidth > (float) (maxWidth * 0.8)) {
            padding = 110;
        } else if (desiredWidth > (float) (maxWidth * 0.4)) {

            padding = 60;
        } else if (desiredWidth > (float) (maxWidth * 0.3)) {

            padding = 30;
        }
        // Only the left padding is set, in dp converted to px; the top, right and bottom padding
        // are reset to zero.
        rl_title_area.setPadding(DensityUtil.dip2px(padding), 0, 0, 0);
    }
    /***
     * 设置标题背景
     * @param res
     */
    public void setBackGround(int res){
        fl_title_area.setBackgroundResource(res);
    }
    /** 隐藏软键盘*/
    private void hideSofeInput(View v){
        // Uses the window token of the clicked view, so it hides whatever keyboard is open in that
        // window.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0) ;
    }
    /*** 设置左边Image的资源 */
    public void changeArrow(int res){
        mBackView.setImageResource(res);
    }
    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        // The text is kept in the title field as well as displayed. In close mode the watcher then
        // recalculates the padding.
        this.title = title;
        mTextViewTitle.setText(title);
    }
    /**
     * 设置状态栏是否显示
     * @param isShow
     */
    public void setStatusVisible(boolean isShow){
        // GONE frees the status strip's height, so the title area moves up.
        if(isShow){
            v_status.setVisibility(VISIBLE);
        }else {
            v_status.setVisibility(GONE);
        }
    }
    /**设置状态栏背景颜色*/
    public void setStatuBg(int res){
        v_status.setBackgroundColor(res);
    }
    /**设置标题区域的背景颜色*/
    public void setTitleBg(int res){
        fl_title_area.setBackgroundColor(res);
    }
    /***
     * 设置TopText颜色
     * @param color
     */
    public void setCenterTitleTextColor(int color) {
        // Sets the color of all four texts at once, which replaces any right-text color taken from
        // the attribute.
        mTextViewTitle.setTextColor(color);
        mTextViewRight.setTextColor(color);
        tv_close.setTextColor(color);
        tv_back.setTextColor(color);

    }

    /**
     * @param text 要设置的text
     * 设置保存的name
     */
    public void setSaveText(CharSequence text) {
        mTextViewRight.setText(text);
    }

    /**
     * Sets the listener on the same view as setOnClickRightTxt, so it replaces that listener, and
     * this one does not hide the keyboard.
     */
    public void setOnClickSave(OnClickListener l){
        if(l != null){
            mTextViewRight.setOnClickListener(l);
        }
    }

    /**
     * Overrides View.setSaveEnabled, so calling it here enables or disables the right text.
     * Posting through runOnUiThread allows calls from other threads. mContext must be an Activity,
     * otherwise the cast throws ClassCastException.
     */
    @Override
    public void setSaveEnabled(final boolean b) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewRight.setEnabled(b);
            }
        });

    }

}
