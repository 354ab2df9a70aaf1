/*
 * A FrameLayout that shows four draggable marker images and draws a closed blue quadrilateral
 * through their centers, edges running 0→1→2→3→0. The markers are created hidden; resetZone places
 * them inset from the view's corners, and setZone places them from coordinates on a 0..10000 scale
 * of the view size, and both make them visible. A touch down on a marker selects it, moves shift
 * its margins by the drag delta clamped to the view, and up or cancel commits the new position as
 * the base for the next drag. resetZone and setZone read getWidth and getHeight, so they give
 * meaningful positions only after the view has been laid out.
 */
package com.torralia.viewer.setting.ipc.smartUi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torralia.viewer.R;
import com.torralia.viewer.setting.ipc.gsonMode.ParamBean;

import java.util.ArrayList;

public class DrawViewZone extends FrameLayout {
    private static final String TAG = DrawViewZone.class.getSimpleName();
    private boolean isFirst = true;
    private Paint paint;
    /**
     * Half the marker's side in pixels: each marker is a square of twice this, and its center is
     * its margin plus this value. initImageView overwrites the default from a dimension resource.
     */
    private int mImageDxHalf = 23;
    /**
     * Inset of the markers from the view edges that resetZone uses.
     */
    private int beginMargin = 50;//图片区域距离父容器间距值

    //实现移动功能相关
    private int mCurrentIndex;    //当前正在绘制的索引
    private ArrayList<ParamBean> mLinesParam;    //线段数据
    /**
     * The four markers, with list position equal to index; onDraw joins their centers in this
     * order.
     */
    private ArrayList<DataImageView> mPointData;    //背景点
    /**
     * Marker being dragged, or null when no drag is in progress.
     */
    private DataImageView mCurrentData;

    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;

    /**
     * x and y are the committed top-left margins that a drag starts from, center_x and center_y
     * are the pixel point the edges are drawn through, and index picks which corner a marker takes
     * in resetZone and setZone.
     */
    public static class DataImageView {
        public int x;    //marginLeft
        public int y;    //marginTop
        public int center_x;
        public int center_y;
        public ImageView img;
        public int index;
    }

    public DrawViewZone(Context context) {
        super(context);
        init();
    }



    public DrawViewZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawViewZone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawViewZone(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    protected void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.BLUE);
        // A non-null background clears the ViewGroup's will-not-draw state, so onDraw runs and the
        // edges get painted; an alpha of 1 out of 255 keeps the background practically invisible.
        setBackgroundColor(Color.argb(1,0,0,0));
        initImageView();
    }

    private void initImageView() {
        mImageDxHalf = getContext().getResources().getDimensionPixelSize(R.dimen.image_half);
        beginMargin = getContext().getResources().getDimensionPixelSize(R.dimen.begin_margin);
        mPointData = new ArrayList<>();
        //初始绘制一些背景点
        for(int i = 0 ; i < 4 ; i++) {
            DataImageView tmp = new DataImageView();
            tmp.index = i;
            tmp.img = new ImageView(getContext());
            // Square marker of side 2 × half, for example 46 × 46 px when the half is 23.
            LayoutParams lp = new LayoutParams(mImageDxHalf*2,mImageDxHalf*2);
            addView(tmp.img,lp);
            tmp.img.setImageResource(R.drawable.touch_circle_red);
            mPointData.add(tmp);
            tmp.img.setVisibility(View.INVISIBLE);//初始隐藏，等set数据后显示
        }
    }

    //外界设置数据
    public void setData(ArrayList<ParamBean> linesParam){
        this.mLinesParam = linesParam;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        this.mCurrentIndex = index;
    }

    /**
     * Maps a 0..10000 coordinate to pixels, for example width 1080 and x 5000 give 540;
     * multiplying first means the result is truncated only once.
     */
    private int getPointXMatrix(int x) {
        return getWidth()*x/10000;
    }
    private int getPointYMatrix(int x) {
        return getHeight()*x/10000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        // Uses the centers, so before any marker has been positioned all centers are 0 and the
        // edges collapse to a point.
        drawLine(canvas,mPointData.get(0).center_x,mPointData.get(0).center_y,mPointData.get(1).center_x,mPointData.get(1).center_y);
        drawLine(canvas,mPointData.get(1).center_x,mPointData.get(1).center_y,mPointData.get(2).center_x,mPointData.get(2).center_y);
        drawLine(canvas,mPointData.get(2).center_x,mPointData.get(2).center_y,mPointData.get(3).center_x,mPointData.get(3).center_y);
        drawLine(canvas,mPointData.get(3).center_x,mPointData.get(3).center_y,mPointData.get(0).center_x,mPointData.get(0).center_y);
        super.onDraw(canvas);
    }

    private void drawLine(Canvas canvas,int startX,int startY,int endX,int endY) {
        canvas.drawLine(startX, startY, endX,endY, paint);
    }

    /**
     * min and max order the corners, so a rectangle dragged in any direction has positive size;
     * the STROKE style stays on the shared paint for later draws.
     */
    private void drawRect(Canvas canvas,int startX,int startY,int endX,int endY) {
        paint.setStyle(Paint.Style.STROKE);
        int drawx1 = Math.min(startX, endX);
        int drawy1 = Math.min(startY, endY);
        int drawx2 = Math.max(startX, endX);
        int drawy2 = Math.max(startY, endY);
        RectF rectf = new RectF(drawx1, drawy1, drawx2, drawy2);
        canvas.drawRect(rectf,paint);
    }

    /**
     * Touch point at ACTION_DOWN; drag deltas are measured from here.
     */
    private int mXDown;
    private int mYDown;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (handleTouchDown(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** 下面开始处理点击事件 */

    private boolean handleTouchDown(MotionEvent ev) {
        Rect hitRect = new Rect();
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        int nCount = mPointData.size();
        for(int i=0; i < nCount; i++ ) {
            View child = mPointData.get(i).img;
            child.getHitRect(hitRect);
            if(hitRect.contains(x, y)) {
                mCurrentData = mPointData.get(i);
                mXDown = x;
                mYDown = y;
                requestDisallowInterceptTouchEvent(true);

                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        boolean handled = false;
        int x = (int)ev.getX();
        int y = (int)ev.getY();

        // A down that reaches this view directly, without going through interception, is
        // hit-tested here as well.
        if (action == MotionEvent.ACTION_DOWN) {
            if (handleTouchDown(ev)) {
                return true;
            }
        }

        // With no marker selected, every event falls through to the default handling.
        if(mCurrentData != null) {
            handled = true;
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    if(mCurrentData != null) {
                        int tmpX = 0;
                        int tmpY = 0;
                        LayoutParams lp = (LayoutParams)mCurrentData.img.getLayoutParams();

                        // New left margin = committed x + horizontal drag, clamped to [0, width −
                        // 2·half]; for example width 500, half 23, x 100 and a +450 drag give 550,
                        // which is clamped to 454.
                        tmpX = mCurrentData.x + (x-mXDown);
                        if(tmpX <= 0) {
                            tmpX = 0;
                        }
                        if(tmpX + mImageDxHalf*2 >= getWidth()) {
                            tmpX = getWidth()-mImageDxHalf*2;
                        }

                        // The vertical axis uses the same rule, clamped to [0, height − 2·half].
                        tmpY = mCurrentData.y + (y-mYDown);
                        if(tmpY <= 0) {
                            tmpY = 0;
                        }
                        if(tmpY + mImageDxHalf*2 >= getHeight()) {
                            tmpY = getHeight() - mImageDxHalf*2;
                        }
                        lp.leftMargin = tmpX;
                        lp.topMargin = tmpY;

                        /* 更新中心点 */
                        mCurrentData.center_x = getCenter(lp.leftMargin);
                        mCurrentData.center_y = getCenter(lp.topMargin);

                        // requestLayout moves the marker image to its new margins, and invalidate
                        // redraws the edges through the new center.
                        requestLayout();
                        invalidate();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if(mCurrentData != null) {
                        int tmpX = 0;
                        int tmpY = 0;
                        LayoutParams lp = (LayoutParams)mCurrentData.img.getLayoutParams();

                        // Recomputes the final clamped position and stores it in x and y, so the
                        // next drag on this marker starts from where this one ended.
                        tmpX = mCurrentData.x + (x-mXDown);
                        if(tmpX <= 0) {
                            tmpX = 0;
                        }
                        if(tmpX + mImageDxHalf*2 >= getWidth()) {
                            tmpX = getWidth()-mImageDxHalf*2;
                        }

                        tmpY = mCurrentData.y + (y-mYDown);
                        if(tmpY <= 0) {
                            tmpY = 0;
                        }
                        if(tmpY + mImageDxHalf*2 >= getHeight()) {
                            tmpY = getHeight() - mImageDxHalf*2;
                        }

                        lp.leftMargin = tmpX;
                        lp.topMargin = tmpY;

                        mCurrentData.x = lp.leftMargin;
                        mCurrentData.y = lp.topMargin;

                        /* 更新中心点 */
                        mCurrentData.center_x = getCenter(lp.leftMargin);
                        mCurrentData.center_y = getCenter(lp.topMargin);

                        requestLayout();
                    }

                    // Clearing the selection makes later events fall through until a down hits a
                    // marker again.
                    mCurrentData = null;
                    break;
                }
                default:
                    break;
            }
        }

        if(!handled) {
            return super.onTouchEvent(ev);
        }

        return true;
    }

    public void resetCurDrawline() {
        mDrawflag = false;
        invalidate();
    }

    public void startDraw() {
        mDrawflag = true;
    }
    private boolean mDrawflag=false;

    /**
     * Center of a marker from its margin, for example 50 + 23 = 73.
     */
    private int getCenter(int lp) {
        final int res = mImageDxHalf + lp;
        return res;
    }

    /**
     * 将四个点重置到默认位置
     */
    public void resetZone() {
        LayoutParams lp =null;
        for(int i = 0 ; i < mPointData.size(); i++) {
            DataImageView tmp = mPointData.get(i);
            if(tmp.index == 0) {
                tmp.x = beginMargin;
                tmp.y = beginMargin;

                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if(1 == tmp.index) {
                tmp.x = getWidth() - beginMargin-mImageDxHalf*2;
                tmp.y = beginMargin;

                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if(2 == tmp.index) {
                tmp.x = getWidth() - beginMargin-mImageDxHalf*2;
                tmp.y = getHeight() - beginMargin-mImageDxHalf*2;

                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if(3 == tmp.index) {
                tmp.x = beginMargin;
                tmp.y = getHeight() - beginMargin-mImageDxHalf*2;

                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            // The indices are 0..3, so each marker matches exactly one branch and lp holds its own
            // parameters here.
            tmp.img.setLayoutParams(lp);
            tmp.img.setVisibility(View.VISIBLE);
            requestLayout();
            Log.i("DrawViewEx", "index:"+tmp.index+"---x:"+tmp.x+"---y:"+tmp.y+"---getWidth()"+getWidth()+"--getHeight():"+getHeight());
        }
    }

    /**
     * Parses each corner's strings as integers on the 0..10000 scale (Integer.parseInt throws
     * NumberFormatException on non-numeric text) and sets the margin to center − half. For
     * example, width 800 and X1 "2500" give center 200 and margin 177 with a half of 23. No
     * clamping is applied here.
     */
    public void setZone(ParamBean data) {
        LayoutParams lp = null;
        for (int i = 0; i < mPointData.size(); i++) {
            DataImageView tmp = mPointData.get(i);
            if (tmp.index == 0) {
                tmp.center_x=getPointXMatrix(Integer.parseInt(data.getX1()));
                tmp.center_y=getPointYMatrix(Integer.parseInt(data.getY1()));

                tmp.x=tmp.center_x-mImageDxHalf;
                tmp.y=tmp.center_y-mImageDxHalf;

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if (1 == tmp.index) {
                tmp.center_x=getPointXMatrix(Integer.parseInt(data.getX2()));
                tmp.center_y=getPointYMatrix(Integer.parseInt(data.getY2()));

                tmp.x=tmp.center_x-mImageDxHalf;
                tmp.y=tmp.center_y-mImageDxHalf;

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if (2 == tmp.index) {
                tmp.center_x=getPointXMatrix(Integer.parseInt(data.getX3()));
                tmp.center_y=getPointYMatrix(Integer.parseInt(data.getY3()));

                tmp.x=tmp.center_x-mImageDxHalf;
                tmp.y=tmp.center_y-mImageDxHalf;

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if (3 == tmp.index) {
                tmp.center_x=getPointXMatrix(Integer.parseInt(data.getX4()));
                tmp.center_y=getPointYMatrix(Integer.parseInt(data.getY4()));

                tmp.x=tmp.center_x-mImageDxHalf;
                tmp.y=tmp.center_y-mImageDxHalf;

                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;

            }
            tmp.img.setVisibility(View.VISIBLE);
            tmp.img.setLayoutParams(lp);

            Log.i("DrawViewEx", "index:" + tmp.index + "---x:" + tmp.x + "---y:" + tmp.y + "---getWidth()" + getWidth() + "--getHeight():" + getHeight());
        }
    }

    /**
     * Returns the list itself rather than a copy, so changes made by the caller affect the drawn
     * markers.
     */
    public ArrayList<DataImageView> getCurrent4Point() {
        return mPointData;
    }


}
