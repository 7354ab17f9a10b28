/*
 * A ListView used as a picker wheel that shows the names of BaseAddressModel items, with the
 * centered row as the selection. The adapter adds mWheelSize/2 blank rows before and after the
 * data, so the first and last items can also reach the center. Cycle mode reports
 * Integer.MAX_VALUE rows and starts near the middle, so the list can wrap in both directions.
 * While scrolling, refreshItems finds the centered row, tells the listener and restyles the nearby
 * rows. When scrolling stops, the list snaps to a row boundary. initView sets the view height to
 * mWheelSize measured rows and draws the bands and divider lines behind the center row.
 */
package com.elrolor.hdbaselibrary.common.address_select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

import java.util.ArrayList;
import java.util.List;

public class AddressWheelView extends ListView {
    public static final String TAG = "AddressWheelView";

    private Handler mHandler;
    private WheelItemSelectedListener mItemSelectedListener;
    private CycleWheelViewAdapter mAdapter;
    private List<? extends BaseAddressModel> mDatas;

    /**
     * Adapter position of the row currently centered. It stays 0 until the first refresh after a
     * scroll.
     */
    private int mCurrentPositon;
    /**
     * Natural height of one inflated row, set by initView. The snap rule, the view height and the
     * background bands all depend on it.
     */
    private int mItemHeight;

    /**
     * Opacity factor applied once for each row of distance from the center row.
     */
    private float mAlphaGradual = (float) 0.7;
    private int mLabelColor = Color.GRAY;
    private int mLabelSelectColor = Color.WHITE;
    private int solidColor = COLOR_SOLID_DEFAULT;
    private int seletedSolidColor = COLOR_SOLID_SELET_DEFAULT;

    private int mItemLayoutId;// 自定义布局文件id
    private int mItemLabelTvId;// 显示label的id


    private int dividerColor = COLOR_DIVIDER_DEFALUT;
    private int dividerHeight = HEIGHT_DIVIDER_DEFAULT;


    private boolean cylceEnable;// 是否支持循环

    /**
     * Every constructor calls init(), which sets up the handler, the adapter and the scroll
     * handling.
     */
    public AddressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressWheelView(Context context) {
        super(context);
        init();
    }

    public AddressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private static final int WHEEL_SIZE_DEFAULT = 3;
    private static final int COLOR_DIVIDER_DEFALUT = Color.parseColor("#747474");
    private static final int COLOR_SOLID_DEFAULT = Color.parseColor("#3e4043");
    private static final int COLOR_SOLID_SELET_DEFAULT = Color.parseColor("#faa91c");
    private static final int HEIGHT_DIVIDER_DEFAULT = 2;

    private int mWheelSize = WHEEL_SIZE_DEFAULT;// 数量


    /**
     * -1 means the size from the item layout is kept; resetItems applies a size only when it has
     * been set.
     */
    private float LabelSelectSize = -1;//选中字号
    private float LabelSize = -1;//未选中字号

    private void init() {
        mHandler = new Handler();
        mItemLayoutId = R.layout.item_cyclewheel;
        mItemLabelTvId = R.id.tv_label_item_wheel;

        mAdapter = new CycleWheelViewAdapter();
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDividerHeight(0);
        setAdapter(mAdapter);
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    View itemView = getChildAt(0);
                    if (itemView != null) {
                        // getY of the top child is 0 or negative when the child is partly scrolled
                        // off the top.
                        float distance = itemView.getY();// 第一个可见view距离屏幕顶部的距离
                        if (distance == 0) {
                            return;
                        }
                        // Example with a row height of 40: y = -15 is within half a row, so the
                        // list moves back by -15 to show that row fully. y = -30 is not, so it
                        // moves on by -30 + 40 = 10 to push that row off the top. The amount
                        // passed is first reduced by getDistance.
                        if (Math.abs(distance) < mItemHeight / 2) {// 如果距离小于高度的一半，则平缓地移到第一个item出现的位置
                            smoothScrollBy(getDistance(distance), 50);
                        } else {// 如果距离大于高度的一半，则平缓地移到第二个itme消失的位置
                            smoothScrollBy(getDistance(distance + mItemHeight), 50);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshItems();
            }
        });
    }

    /**
     * 让速度快一些
     */
    private int getDistance(float distance) {
        // Turns an offset into the amount passed to smoothScrollBy. Offsets up to 2 are kept as
        // they are (truncated to int), offsets under 12 become plus or minus 2, and larger ones
        // become a sixth. For example, 30 gives 5 and -8 gives -2.
        if (Math.abs(distance) <= 2) {
            return (int) distance;
        } else if (Math.abs(distance) < 12) {
            return distance > 0 ? 2 : -2;
        } else {
            return (int) (distance / 6);
        }
    }

    private void refreshItems() {
        // Example with wheel size 5 (k = 2), first visible row 10 and row height 40: at y = -10
        // the center is 12; at y = -25, more than half of the top row is hidden, so the center is
        // 13.
        int k = mWheelSize / 2;
        int index = getFirstVisiblePosition();
        if (getChildAt(0) == null) return;
        if (Math.abs(getChildAt(0).getY()) <= mItemHeight / 2) {
            index += k;
        } else {
            index += k + 1;
        }
        // The listener fires and the rows are restyled only when the centered row changes, not on
        // every scroll pixel.
        if (index == mCurrentPositon) {
            return;
        }

        mCurrentPositon = index;
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(getSelection(), getSelectLabel());
        }
        resetItems(getFirstVisiblePosition(), index, k);
    }

    private void resetItems(int firstPostion, int currentPosition, int k) {
        // Covers the rows from k + 1 above the center to k below it. Adapter positions are turned
        // into child indexes by subtracting firstPostion. Positions that are not on screen give
        // null and are skipped.
        for (int i = currentPosition - k - 1; i < currentPosition + k + 1; i++) {
            View view = getChildAt(i - firstPostion);
            if (view != null) {
                TextView tv = (TextView) view.findViewById(mItemLabelTvId);
                if (currentPosition == i) {
                    tv.setTextColor(mLabelSelectColor);
                    if (LabelSelectSize != -1)
                        tv.setTextSize(LabelSelectSize);
                    view.setAlpha(1);
                } else {
                    tv.setTextColor(mLabelColor);
                    if (LabelSize != -1)
                        tv.setTextSize(LabelSize);
                    int distance = Math.abs(i - currentPosition);
                    // With the default factor of 0.7, rows one and two away from the center get
                    // alpha 0.7 and 0.49.
                    view.setAlpha((float) Math.pow(mAlphaGradual, distance));
                }
            }
        }
    }

    public void setLabelSelectSize(float size) {
        LabelSelectSize = size;
    }

    public void setLabelSize(float size) {
        LabelSize = size;
    }

    /**
     * setData copies the list into the adapter, so later changes to the caller's list show only
     * after this method is called again. initView remeasures and resizes for the new data.
     */
    public void setLabels(List<? extends BaseAddressModel> list) {
        mDatas = list;
        mAdapter.setData(mDatas);
        mAdapter.notifyDataSetChanged();
        initView();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public List<? extends BaseAddressModel> getLabels() {
        return mDatas;
    }

    public int getLabelCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 设置是否循环滚动
     *
     * @param status true 循环  false不循环
     */
    public void setCycleEnable(boolean status) {
        // Nothing is done when the mode is unchanged. Otherwise the row count changes, and the
        // current item is selected again so it maps into the new position range.
        if (cylceEnable != status) {
            cylceEnable = status;
            mAdapter.notifyDataSetChanged();
            setSelection(getSelection());
        }
    }

    /**
     * 滑动到指定位置
     */
    public void selection(final int postion) {
        // Deferred through the handler. setSelection below posts once more, so the move happens
        // two queue turns later.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setSelection(postion);
            }
        });
    }

    private int getPosition(int postion) {
        if (mDatas == null || mDatas.size() == 0) {
            return 0;
        } else {
            // In cycle mode the offset is the largest multiple of the item count not above
            // Integer.MAX_VALUE / 2, so position modulo count is unchanged. Example with 3 items:
            // the offset is 1073741823, so item 1 maps to 1073741824, which modulo 3 is still 1.
            return cylceEnable ? postion + Integer.MAX_VALUE / 2 / mDatas.size() * mDatas.size() : postion;
        }
    }

    private int getSelection() {
        // 0 means nothing has been scrolled yet and is taken as the first item being centered.
        // The default is not written back, so the first refresh still styles the rows.
        int current = mCurrentPositon;
        if (current == 0) {// 用户滑动前，返回selection值
            current = mWheelSize / 2;
        }
        if (mDatas == null || mDatas.size() == 0) {
            return 0;
        } else {
            // The k padding rows before the data mean that centered row k is item 0. In cycle mode
            // the modulo wraps the row back onto the data. Example with wheel size 5 and 4 items:
            // centered row 7 gives (7 - 2) % 4 = 1.
            return (current - mWheelSize / 2) % mDatas.size();
        }
    }

    @Override
    public void setSelection(final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // super.setSelection puts the given row at the top. Because k rows sit above the
                // center, that data row ends up centered.
                AddressWheelView.super.setSelection(getPosition(position));
            }
        });
    }

    public BaseAddressModel getSelectLabel() {
        int selection = getSelection();
        // A null data list or an index out of range raises an exception, which is caught, so the
        // method returns null instead.
        if (selection < 0) selection = 0;
        BaseAddressModel label = null;
        try {
            label = mDatas.get(selection);
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * 设置自定义item样式布局
     *
     * @param resId         布局资源id
     * @param itemLabelTvId 自定义布局中用于显示数字标签的view的id
     */
    public void setWheelItemLayout(int resId, int itemLabelTvId) {

        mItemLayoutId = resId;
        mItemLabelTvId = itemLabelTvId;

        // A new adapter is set so that rows are inflated again from the new layout rather than
        // reusing views built from the old one.
        mAdapter = new CycleWheelViewAdapter();
        mAdapter.setData(mDatas);
        setAdapter(mAdapter);

        initView();
    }

    /**
     * 非选中label颜色
     */
    public void setLabelColor(int color) {
        mLabelColor = color;
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    /**
     * 选中label颜色
     */
    public void setLabelSelectColor(int color) {
        mLabelSelectColor = color;
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    /**
     * 渐变透明度
     *
     * @param alpha 0.0-1.0
     */
    public void setAlphaGradual(float alpha) {
        mAlphaGradual = alpha;
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    /**
     * 设置个数
     *
     * @throws CycleWheelViewException 设置的参数不是奇数
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // The size must be odd and at least 3, so the center row has the same number of rows above
        // and below it. For example, 1 and 4 both throw.
        if (wheelSize < 3 || wheelSize % 2 != 1) {
            throw new CycleWheelViewException();
        }
        mWheelSize = wheelSize;

        initView();
    }

    //设置实体色
    public void setSolid(int solidColor, int seletedSolidColor) {
        this.solidColor = solidColor;
        this.seletedSolidColor = seletedSolidColor;
        initView();
    }

    //分割线
    public void setDivider(int dividerColor, int heigh) {
        // initView is not called here. The background reads these fields each time it draws, so
        // the change shows on the next redraw.
        this.dividerColor = dividerColor;
        this.dividerHeight = heigh;
    }

    private void initView() {
        mItemHeight = measureHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: a row height of 40 and wheel size 5 give a height of 200.
        params.height = mItemHeight * mWheelSize;
        mAdapter.setData(mDatas);
        mAdapter.notifyDataSetChanged();
        setBackgroundDrawable(new Drawable() {
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void draw(Canvas canvas) {
                if (canvas == null) {
                    return;
                }

                int width = getWidth();
                Paint dividerPaint = new Paint();
                dividerPaint.setColor(dividerColor);
                dividerPaint.setStrokeWidth(dividerHeight);

                Paint selectSolidPaint = new Paint();
                selectSolidPaint.setColor(seletedSolidColor);

                Paint solidPaint = new Paint();
                solidPaint.setColor(solidColor);

                // 上下实体
                canvas.drawRect(0, 0, width, mItemHeight * (mWheelSize / 2), solidPaint);
                canvas.drawRect(0, mItemHeight * (mWheelSize / 2 + 1), width, mItemHeight * mWheelSize, solidPaint);
                //中间色块
                canvas.drawRect(0, mItemHeight * (mWheelSize / 2), width, mItemHeight * (mWheelSize / 2 + 1), selectSolidPaint);

                // 画上下两条线
                canvas.drawLine(0, mItemHeight * (mWheelSize / 2), width, mItemHeight * (mWheelSize / 2), dividerPaint);
                canvas.drawLine(0, mItemHeight * (mWheelSize / 2 + 1), width, mItemHeight * (mWheelSize / 2 + 1),
                        dividerPaint);
            }
        });
    }

    private int measureHeight() {
        // The row is inflated without a parent and measured with UNSPECIFIED specs, so this
        // returns its natural height.
        View item = LayoutInflater.from(getContext()).inflate(mItemLayoutId, null);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    public class CycleWheelViewAdapter extends BaseAdapter {
        private List<BaseAddressModel> mData = new ArrayList<>();

        public void setData(List<? extends BaseAddressModel> list) {
            mData.clear();
            if (list != null) {
                mData.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Outside cycle mode the count is the data plus wheelSize - 1 blank rows. For example,
            // 4 items on a 5-row wheel give 8 rows: 2 blank, 4 data, 2 blank.
            return cylceEnable ? Integer.MAX_VALUE : (mData == null ? 0 : mData.size()) + mWheelSize - 1;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so rows cannot be clicked; selection comes only from
            // scrolling.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(mItemLayoutId, null);
            }

            TextView tv = ((TextView) convertView.findViewById(mItemLabelTvId));
            // These are the padding rows: rows before the first data row, and, outside cycle mode,
            // rows after the last item. They are shown with empty text.
            if (position < mWheelSize / 2 || (!cylceEnable && position >= mData.size() + mWheelSize / 2)) {
                tv.setText("");
                convertView.setVisibility(View.VISIBLE);
            } else {
                if (mData.size() == 1) {
                    if (!TextUtils.isEmpty(mData.get(0).getName())) {
                        tv.setText(mData.get(0).getName());
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        tv.setText(null);
                    }
                } else if (mData != null && mData.size() > 0) {
                    // The data index is (position - k) modulo the count, the same mapping
                    // getSelection uses. This keeps the displayed label and the reported selection
                    // in step.
                    tv.setText(!TextUtils.isEmpty(mData.get((position - mWheelSize / 2) % mData.size()).getName()) ? mData.get((position - mWheelSize / 2) % mData.size()).getName() : null);
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    // Reached only in cycle mode with no data, where the row shows a single space.
                    tv.setText(" ");
                }
            }
            return convertView;
        }
    }

    public interface WheelItemSelectedListener {
        /**
         * position is the data index from getSelection, and label may be null (see
         * getSelectLabel).
         */
        void onItemSelected(int position, BaseAddressModel label);
    }

    public class CycleWheelViewException extends Exception {
        private static final long serialVersionUID = 1L;

        public CycleWheelViewException() {
            super("Wheel Size Error , Must Be 3,5,7,9...");
        }
    }
}
