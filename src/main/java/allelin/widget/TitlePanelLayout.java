/*
 * A title bar view that inflates its own layout into itself and exposes setters for a status
 * strip, a back control, an add control, a search area, a right-hand text and a close text. Each
 * constructor fills the fields, then init looks up the child views and applies starting visibility
 * and colors from those fields. After that, setters act on the views directly, so changing a field
 * alone has no effect. Once setOnCloseListener is called, the title area's left padding is
 * recomputed from the title's drawn width whenever the title text changes. The right-hand text
 * view is shared by the save and right-text setters.
 */
package allelin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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

import com.elrolor.ysdhlibrary.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.xutils.common.util.DensityUtil;

/**
 * 支持后退，新增，搜索，保存，关闭
 */
public class TitlePanelLayout extends LinearLayout {
    private Context mContext;
    private ImageView mBackView;
    private TextView mTextViewTitle, tv_close, tv_back;
    private TextView mTextViewRight;
    private ImageView mImageViewAdd;
    /**
     * mViewBacktrack is the clickable back container, distinct from mBackView, the arrow image
     * that changeArrow replaces.
     */
    private View mViewAboAdd, mViewBacktrack;
    private LinearLayout mLineaLayoutSearch;
    private FrameLayout mFrameLayout,fl_title_area;
    private RelativeLayout rl_title_area;
    private View mView, v_status;
    /**
     * statubg, bgcolor, titlecolor and righttxtcolor are color ints applied once by init. The
     * one-argument constructor leaves righttxtcolor at 0, which init never reads there because
     * str_right stays null.
     */
    private int type = 2, statubg, bgcolor, titlecolor,righttxtcolor;
    private String title,str_right;
    private boolean isaddition,issearch,isbacktrack,issave;

    /**
     * Without attributes, title and str_right stay null, so the title shows blank and the right
     * text starts hidden.
     */
    public TitlePanelLayout(Context context) {
        super(context);
        mContext = context;
        isbacktrack = isaddition = true;
        statubg = ContextCompat.getColor(mContext,R.color.colorStatusBar);
        bgcolor = ContextCompat.getColor(mContext,R.color.color_20ade5);
        titlecolor = ContextCompat.getColor(mContext,R.color.colorTitleBar);
        init();
    }

    /**
     * Only this constructor reads the attributes; the one above takes their defaults: back and add
     * are shown, save and search are hidden, and the back type is 2. The typed array is recycled
     * only after init has read the values it copied out.
     */
    public TitlePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Resources.obtainAttributes reads only the attributes written on the tag, with no theme
        // or style resolution, so values supplied through a style are not picked up and the
        // defaults below apply instead.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.TitPanelLayout);
        title = typedArray.getString(R.styleable.TitPanelLayout_titles);
        str_right = typedArray.getString(R.styleable.TitPanelLayout_righttxt);
        isbacktrack = typedArray.getBoolean(R.styleable.TitPanelLayout_back, true);
        isaddition = typedArray.getBoolean(R.styleable.TitPanelLayout_add,true);
        issave = typedArray.getBoolean(R.styleable.TitPanelLayout_save,false);
        issearch = typedArray.getBoolean(R.styleable.TitPanelLayout_search, false);
        type = typedArray.getInt(R.styleable.TitPanelLayout_backtype, 2);
        statubg = typedArray.getColor(R.styleable.TitPanelLayout_statubg, ContextCompat.getColor(mContext,R.color.colorStatusBar));
        bgcolor = typedArray.getColor(R.styleable.TitPanelLayout_bg, ContextCompat.getColor(mContext,R.color.color_20ade5));
        titlecolor = typedArray.getColor(R.styleable.TitPanelLayout_titlecolor, ContextCompat.getColor(mContext,R.color.colorTitleBar));
        righttxtcolor = typedArray.getColor(R.styleable.TitPanelLayout_righttxtbg, ContextCompat.getColor(mContext,R.color.color_121216));
        init();
        typedArray.recycle();
    }

    private void init() {
        // With a non-null root, inflate attaches the layout to this view and returns this, so
        // every lookup below searches this view's own children.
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

        setStatuBg(statubg);
        setTitleBg(bgcolor);
        // setCenterTitleTextColor also colors the right, close and back texts, so it must run
        // before the right text receives righttxtcolor below, or that color would be overwritten.
        setCenterTitleTextColor(titlecolor);
        mTextViewTitle.setText(title);

        if(isbacktrack) mViewBacktrack.setVisibility(VISIBLE);
        else mViewBacktrack.setVisibility(GONE);

        // The close text always starts hidden and only setOnCloseListener shows it, along with
        // tv_back, whose starting visibility init leaves as the layout sets it.
        tv_close.setVisibility(GONE);

        if(isaddition) mViewAboAdd.setVisibility(VISIBLE);
        else mViewAboAdd.setVisibility(GONE);

        // The right text is shown only for a non-empty righttxt attribute; later text from
        // setRightText or setSaveText does not make it visible, only showRightText does.
        if (TextUtil.isNotEmpty(str_right)){
            mTextViewRight.setText(str_right);
            mTextViewRight.setTextColor(righttxtcolor);
            mTextViewRight.setVisibility(VISIBLE);
        }else mTextViewRight.setVisibility(GONE);

        if(issearch) mLineaLayoutSearch.setVisibility(VISIBLE);
        else mLineaLayoutSearch.setVisibility(GONE);

    }

    public void setOnClickSearch(OnClickListener clickSearch) {
        if (clickSearch != null) {
            mLineaLayoutSearch.setOnClickListener(clickSearch);
        }
    }

    public void setRightText(String str_right){
        mTextViewRight.setText(str_right);
    }

    public void setOnClickAddition(OnClickListener clickAddition) {
        if (clickAddition != null) {
            mViewAboAdd.setOnClickListener(clickAddition);
        }
    }

    /**
     * Shows the close and back texts and adjusts the title padding for the current title at once,
     * then keeps adjusting it on every non-empty title change. A null listener still shows the
     * close text, just without a click handler, and each call registers one more watcher.
     */
    public void setOnCloseListener(final OnClickListener clickListener){
        tv_close.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.VISIBLE);
        resetTitleTextShow(mTextViewTitle.getText().toString());
        if(clickListener != null){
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
            public void afterTextChanged(Editable editable) {
                // Empty titles are skipped, so clearing the title keeps the padding computed for
                // the last non-empty one.
                if(TextUtil.isNotEmpty(editable.toString())) resetTitleTextShow(editable.toString());
            }
        });
    }

    public void hideRightText() {
        mTextViewRight.setVisibility(GONE);
    }

    public void showRightText() {
        mTextViewRight.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the back control's layout space, unlike the GONE that init uses when the
     * back attribute is false.
     */
    public void hideBack() {
        mViewBacktrack.setVisibility(INVISIBLE);
    }

    public void showBack() {
        mViewBacktrack.setVisibility(VISIBLE);
    }

    public void setOnClickBacktrack(final OnClickListener clickListener) {
        if(clickListener != null) {
            mViewBacktrack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden from the clicked view's window before the caller's
                    // listener runs.
                    hideSofeInput(v);
                    clickListener.onClick(v);
                }
            });
        }
    }

    /**
     * A resId of 0 hides the image; any other id is shown as its background, not its image source.
     * The visibility of the surrounding add container is not changed.
     */
    public void setAddViewRes(int resId) {
        if(resId != 0){
            mImageViewAdd.setVisibility(VISIBLE);
            mImageViewAdd.setBackgroundResource(resId);
        }else mImageViewAdd.setVisibility(GONE);
    }

    /**
     * Shares mTextViewRight with setOnClickSave, so whichever is called last owns the click, and
     * only this one hides the keyboard first.
     */
    public void setOnClickRightTxt(final OnClickListener clickListener){

        if(clickListener !=null)  mTextViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSofeInput(v);
                clickListener.onClick(v);
            }
        });
    }
    /**
     * Pads the title area on the left by 0, 30, 60 or 110 dp, depending on what share of the
     * usable width the title's drawn width takes, testing the largest share first. Example: a 1080
     * px screen at density 3 gives 1080 − 330 = 750 px, so the thresholds are 600, 300 and 225 px.
     * A 400 px title gets 60 dp, which is 180 px of padding, and a 200 px title gets none. A width
     * exactly on a threshold drops to the next lower band.
     */
    private void resetTitleTextShow(String title){
        TextPaint textPaint = mTextViewTitle.getPaint();
        float titleLen = Layout.getDesiredWidth(title,0,title.length(),textPaint);
        double maxTitleArea = (float) (DensityUtil.getScreenWidth() - DensityUtil.dip2px(110));
        int maxSpaceSizeOffset = 0;
        if(titleLen > (float) (maxTitleArea * 0.8)) {
            maxSpaceSizeOffset = 110;
        }else if(titleLen > (float) (maxTitleArea * 0.4)){
            maxSpaceSizeOffset = 60;
        }else if(titleLen > (float) (maxTitleArea * 0.3)){
            maxSpaceSizeOffset = 30;
        }
        rl_title_area.setPadding(DensityUtil.dip2px(maxSpaceSizeOffset),0,0,0);
    }

    /**
     * 设置标题背景
     */
    public void setBackGround(int backGround){
        // Writes the same view as setTitleBg, so whichever of the two runs later sets the
        // background.
        fl_title_area.setBackgroundResource(backGround);
    }

    private void hideSofeInput(View v){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void changeArrow(int arrow){
        mBackView.setImageResource(arrow);
    }

    public void setTitle(String title){
        this.title = title;
        mTextViewTitle.setText(title);
    }
    public void setStatusVisible(boolean statusVisible){
        if(statusVisible){
            v_status.setVisibility(VISIBLE);
        }else{
            v_status.setVisibility(GONE);
        }
    }
    /**
     * 状态栏背景
     * @param color
     */
    public void setStatuBg(int color){
        v_status.setBackgroundColor(color);
    }

    /**
     * 中间title的背景
     */
    public void setTitleBg(int color){
        fl_title_area.setBackgroundColor(color);
    }
    /**
     * 设置中间的title的文字设置
     * @param color
     */
    public void setCenterTitleTextColor(int color){
        mTextViewTitle.setTextColor(color);
        mTextViewRight.setTextColor(color);
        tv_close.setTextColor(color);
        tv_back.setTextColor(color);
    }

    /**
     * Same effect as setRightText; neither changes the right text's visibility.
     */
    public void setSaveText(CharSequence text) {
        mTextViewRight.setText(text);
    }

    public void setOnClickSave(OnClickListener clickSave) {
        if(clickSave != null){
            mTextViewRight.setOnClickListener(clickSave);
        }
    }

    /**
     * mContext must be an Activity or the cast throws ClassCastException. runOnUiThread runs the
     * change at once on the main thread and posts it from any other thread. Because this overrides
     * View.setSaveEnabled, the call does not change the view's own state-saving flag; it only
     * enables or disables the right text.
     */
    @Override
    public void setSaveEnabled(final boolean enable){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextViewRight.setEnabled(enable);
            }
        });
    }
}
