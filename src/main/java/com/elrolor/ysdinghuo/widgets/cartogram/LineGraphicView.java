/*
 * Draws a line chart of revenue-trend entries. setData or setDataType sets a vertical scale from
 * the largest value for the current type, and onDraw then draws five grid lines, maps each entry
 * to a pixel point, joins the points with a Catmull-Rom curve, and adds text labels and dots. The
 * width and height are read once, in the first onSizeChanged, and every later draw uses them.
 * getPoints fills mPoints and the mDrawPoints subset, and drawPoint reads that subset, so
 * drawPoint must come after getPoints.
 */
package com.elrolor.ysdinghuo.widgets.cartogram;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.elrolor.ysdhlibrary.provider.home.bean.BaseStatisticsData;
import com.elrolor.ysdhlibrary.provider.home.bean.RevenueTrendBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class LineGraphicView extends View {

    private Context mContext;

    private int canvasHeight;
    private int canvasWidth;
    private int bheight = 0;
    private int lineColor = Color.parseColor("#e8f6fc");//XY轴颜色
    private int pointColor = Color.parseColor("#7dcdf3");//点的颜色
    private int paddingX;//队表两边的留空
    private List<RevenueTrendBean> mDatas;
    private double maxValue;
    /**
     * The data value that one grid step stands for. calBaseValue sets it, and getPoints divides by
     * it to place points vertically.
     */
    private double averageValue;
    /**
     * Pixel gap between neighbouring grid lines, recomputed on every draw from the stored height.
     */
    private int oneStepHeight;
    private Paint mPaint;
    private Paint mTextPaint;
    private float mTextSize = 40;
    private Resources res;
    private int currentType=1;

    private Linestyle mStyle = Linestyle.Curve;// 默认折线为曲线

    /**
     * Cleared after the first onSizeChanged, so later size changes do not update the stored canvas
     * size or padding.
     */
    private boolean isMeasure = true;

    private int marginBottom=40;//默认空出底部高度

    /**
     * Number of horizontal grid lines, which leaves spacingCount-1 steps; calBaseValue also
     * divides by it.
     */
    private int spacingCount = 5;//x轴均分的间隔份数，默认分为5份

    public LineGraphicView(Context context) {
        this(context, null);
    }

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public void setDataType(int type){
        this.currentType=type;
        calBaseValue(mDatas);
        invalidate();
    }

    private DisplayMetrics dm;
    private void initView() {
        res = mContext.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint();
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setStrokeWidth(3);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#999999"));
        dm = new DisplayMetrics();
        WindowManager wn=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        wn.getDefaultDisplay().getMetrics(dm);
        mDrawPoints=new ArrayList<Point>();
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isMeasure) {
            canvasHeight = this.getHeight();
            canvasWidth = this.getWidth();
            if (this.bheight == 0) {
                this.bheight = (canvasHeight - marginBottom);
            }
            paddingX = dip2px(12f);
            isMeasure = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mDatas==null||mDatas.size()==0){
            return;
        }
        // Example: a 600px-tall view at density 3 has a baseline 120px up, so each of the 4 steps
        // is (600-120)/4 = 120px.
        oneStepHeight = (canvasHeight - dip2px(40f)) / (spacingCount-1);//每个一个点的高度
        drawAllXLine(canvas);
        mPoints = getPoints();
        if (mStyle == Linestyle.Curve) {
            drawScrollLine(canvas);
        } else {
            drawLine(canvas);
        }
        drawPoint(canvas);
    }

    /**
     * 画所有X轴
     */
    private void drawAllXLine(Canvas canvas) {
        mPaint.setColor(lineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        for(int i=0;i<spacingCount;i++){
            canvas.drawLine(paddingX, canvasHeight - dip2px(40f)-(oneStepHeight * i), canvasWidth - paddingX, canvasHeight - dip2px(40f)-(oneStepHeight * i)+2, mPaint);
        }
    }






    /**
     * 画曲线
     */

    private Point[] mPoints;
    private List<Point> mDrawPoints;

    private void drawScrollLine(Canvas canvas) {
        //绘制平滑曲线
        mPaint.setColor(pointColor);
        Rect rect = new Rect();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        // The whole curve is drawn before any text, so the labels paint over it.
        canvas.drawPath(function_Catmull_Rom(mPoints), mPaint);
        // The loop stops before the final point, and that point's bottom label is drawn after the
        // loop.
        for (int i = 0; i < mPoints.length - 1; i++) {

            Point startp = mPoints[i];

            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
            //绘制数字
            if(mDatas.size()>i){
                if(mDatas.get(i).isDrawPoint()){
                    String bottomTxt=mDatas.get(i).getUnderContent(currentType);
                    if(bottomTxt!=null){
                        mTextPaint.setColor(Color.parseColor("#999999"));
                        mTextPaint.setTextSize(dip2px(12f));
                        mTextPaint.getTextBounds(bottomTxt, 0, bottomTxt.length(), rect);
                        canvas.drawText(bottomTxt, startp.x - rect.width() / 2, canvasHeight - dip2px(15f) - rect.height() / 2, mTextPaint);
                    }
                    String txt = mDatas.get(i).getAboveContent(currentType);
                    if(txt!=null) {
                        mTextPaint.setColor(Color.parseColor("#666666"));
                        mTextPaint.setTextSize(dip2px(10f));
                        mTextPaint.getTextBounds(txt, 0, txt.length(), rect);
                        // Centres the top label on the point's x, with its text baseline one text
                        // height above the point.
                        canvas.drawText(txt, startp.x - rect.width() / 2, startp.y - rect.height(), mTextPaint);
                    }
                }
            }
        }


        //绘制最后一个值的文字
        if (mDatas.get(mDatas.size()-1).isDrawPoint()) {
            String bottomTxt = mDatas.get(mDatas.size()-1).getUnderContent(currentType);
            if(bottomTxt!=null) {
                mTextPaint.setColor(Color.parseColor("#999999"));
                mTextPaint.setTextSize(dip2px(12f));
                mTextPaint.getTextBounds(bottomTxt, 0, bottomTxt.length(), rect);
                canvas.drawText(bottomTxt, mPoints[mPoints.length - 1].x - rect.width() / 2, canvasHeight - dip2px(15f) - rect.height() / 2, mTextPaint);
            }
        }
    }

    /**
     * 画直线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        Point startp = new Point();
        Point endp = new Point();
        for (int i = 0; i < mPoints.length - 1; i++) {
            startp = mPoints[i];
            endp = mPoints[i + 1];
            canvas.drawLine(startp.x, startp.y, endp.x, endp.y, mPaint);
        }
    }

    /**
     * 画点
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas) {
        // Only entries flagged by isDrawPoint get a dot. The dot uses whichever colour the
        // previous drawing step left on mPaint.
        for (Point p : mDrawPoints) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(dip2px(5));
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPoint(p.x, p.y, mPaint);
        }
    }

    /**
     * 计算各数据点的坐标
     *
     * @return
     */
    private Point[] getPoints() {
        mDrawPoints.clear();
        Point[] points = new Point[mDatas.size()];
        // A single entry has no gap to divide the width by, so it counts as one and the entry sits
        // at the left.
        int unitWidth=(canvasWidth - paddingX * 2-dip2px(20f)) / Math.max(mDatas.size()-1, 1);
        for (int i = 0; i < mDatas.size(); i++) {
            // Example: with averageValue 30 and value 60, the point sits 2 steps above the
            // baseline.
            int y =(int) (canvasHeight - dip2px(40f) - (oneStepHeight * (mDatas.get(i).getValue(currentType)/averageValue)));
            // Example: width 1080, density 3 and 7 entries give unitWidth (1080-72-60)/6 = 158.
            // The x values then run from 66 to 1014, which leaves 10dp inside each side padding.
            int x =unitWidth*i+dip2px(10f)+paddingX;
            points[i] = new Point(x,y);
            if(mDatas.get(i).isDrawPoint()){
                mDrawPoints.add(points[i]);
            }

        }
        return points;
    }

    public void setData(List<RevenueTrendBean> data) {
        // The list is kept by reference. The scale is recomputed only in setData or setDataType,
        // so changing the list elsewhere leaves the old maximum in place.
        mDatas = data;
        calBaseValue(mDatas);
        invalidate();
    }

    private void calBaseValue(List<? extends BaseStatisticsData> data){
        maxValue=0;
        if(data!=null&&data.size()>0){
            for(BaseStatisticsData bean:data){
                if(bean.getValue(currentType)>maxValue){
                    maxValue=bean.getValue(currentType);
                }
            }
        }
        // When every value is zero or negative, a maximum of 5 stands in so that averageValue is
        // never zero.
        if(maxValue==0){
            maxValue=5;
        }
        // The largest value ends up 1/0.3 ≈ 3.33 steps high, about 83% of the 4-step grid.
        // Example: max 100 gives averageValue 30.
        averageValue=maxValue*1.5/spacingCount;
    }

    private int dip2px(float dipValue) {
        // Rounds to the nearest pixel. Example: 10dp at density 2.75 is 27.5, plus 0.5 makes 28.
        return (int) (dipValue * dm.density + 0.5f);
    }

    /**
     * 平滑曲线计算方法用到的T值
     */
    private static final float T = 0.5f;

    /**
     * Catmull-Rom 插补样条。
     *
     * @param points
     * @return
     */
    public Path function_Catmull_Rom(Point[] points) {
        Path path = new Path();
        int count = points.length;
        // Each segment needs a point before and after it, so fewer than four points are joined by
        // straight lines instead.
        if (count < 4) {
            path.moveTo(points[0].x, points[0].y);
            for (int i = 1; i < count; i++) {
                path.lineTo(points[i].x, points[i].y);
            }
            return path;
        }
        Point start = points[0];
        path.moveTo(start.x, start.y);
        // Only the inner segments, points[1] to points[n-2], are curved. The path reaches
        // points[1] and the last point with straight lines, because the end segments lack a
        // neighbouring point.
        for (int i = 1; i < points.length - 2; i++) {
            Point s0 = points[i - 1];
            Point s1 = points[i];
            Point s2 = points[i + 1];
            Point s3 = points[i + 2];
            // Each segment is drawn as 1000 short lines, for t from 0.001 to 1.0. At t = 1.0 the
            // sample lands exactly on s2.
            for (int j = 1; j <= 1000; j++) {
                float t = (float) 0.001 * j;
                Point point = getPoint(s0, s1, s2, s3, t);
                //对曲线点Y的值做特定修改，防止曲线超出坐标系以外
                if(point.y>canvasHeight - DensityUtil.dip2px(40f)){
                    point.y=canvasHeight - DensityUtil.dip2px(40f);
                }else if(point.y<0){
                    point.y=0;
                }
                // On a rising segment (smaller y is higher on screen), any sample below the start
                // point is lifted to it, so the curve does not dip before climbing.
                if(s2.y<s1.y){
                    if(point.y>s1.y){
                        point.y=s1.y;
                    }
                }
                path.lineTo(point.x, point.y);
            }
        }
        Point last = points[points.length - 1];
        path.lineTo(last.x, last.y);
        return path;
    }

    /**
     * Catmull-Rom with tension T. At t=0 it returns p1 and at t=1 it returns p2, while p0 and p3
     * only shape the tangents.
     */
    private Point getPoint(Point p0, Point p1, Point p2, Point p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;

        float x = T
                * ((2 * p1.x) + (-p0.x + p2.x) * t
                + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (-p0.x + 3
                * p1.x - 3 * p2.x + p3.x)
                * t3);
        float y = T
                * ((2 * p1.y) + (-p0.y + p2.y) * t
                + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (-p0.y + 3
                * p1.y - 3 * p2.y + p3.y)
                * t3);
        // Casting truncates toward zero, so samples snap to whole pixels.
        return new Point((int)x, (int)y);
    }

    /**
     * mStyle is initialised to Curve, and onDraw uses Line to choose straight segments instead.
     */
    private enum Linestyle {Line,Curve}

}
