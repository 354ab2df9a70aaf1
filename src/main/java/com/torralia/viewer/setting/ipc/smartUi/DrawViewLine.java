/*
 * Overlay view that shows two draggable handle images and draws a straight blue line between their
 * centres. Construction runs init, which prepares the paint and adds both handles hidden;
 * resetLine or setLine must then place and reveal them once layout has given the view a size. A
 * touch that starts on a handle is captured through handleTouchDown, moves shift that handle's
 * margins relative to the down point, and up or cancel commits the new corner.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torralia.viewer.R;
import com.torralia.viewer.setting.ipc.gsonMode.ParamBean;

import java.util.ArrayList;

public class DrawViewLine extends FrameLayout {
    private final static String TAG = DrawViewLine.class.getSimpleName();

    private ArrayList<DataImageView> mPointData;
    /**
     * Finger position at ACTION_DOWN; each move measures its offset from here, not from the
     * previous move.
     */
    private int mXDown;
    private int mYDown;
    /**
     * Handle being dragged, or null when no drag is active.
     */
    private DataImageView mCurrentData;
    /**
     * Half of the handle's side in pixels; initImageView replaces this default with a dimension
     * resource, and a margin plus this value gives a centre.
     */
    private int mImageDxHalf = 23;
    private int beginMargin = 50;
    private int mCurrentIndex;
    private Paint paint;

    //线条申明
    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;
    private ArrayList<ParamBean> mLinesParam;

    public DrawViewLine(Context context) {
        super(context);
        init();
    }

    public DrawViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawViewLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DrawViewLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.BLUE);
        // A FrameLayout skips onDraw unless it has something to draw; a background with alpha 1 is
        // nearly invisible but makes the line drawing run.
        setBackgroundColor(Color.argb(0x01, 0, 0, 0));
        initImageView();
    }

    private void initImageView() {
        mImageDxHalf = getContext().getResources().getDimensionPixelSize(R.dimen.image_half);
        beginMargin= getContext().getResources().getDimensionPixelSize(R.dimen.begin_margin);
        mPointData = new ArrayList<DataImageView>();
        // Each handle is a square ImageView of side 2 * mImageDxHalf, added at margin 0,0 and
        // hidden until resetLine or setLine places it.
        for (int i = 0; i < 2; i++) {
            DataImageView tmp = new DataImageView();
            tmp.index = i;
            tmp.img = new ImageView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mImageDxHalf * 2, mImageDxHalf * 2);
            addView(tmp.img, lp);
            tmp.img.setImageResource(R.drawable.touch_circle_red);
            mPointData.add(tmp);
            tmp.img.setVisibility(INVISIBLE);
        }
    }


    public void setData(ArrayList<ParamBean> pointWH) {
        mLinesParam = pointWH;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    /**
     * Scales a value given out of 10000 to pixels across the current width, multiplying first so
     * integer division keeps precision: width 1080 and x 2500 give 270. Returns 0 before layout.
     */
    private int getPointXMatrix(int x) {
        return getWidth()*x/10000;
    }

    private int getPointYMatrix(int x) {
        return getHeight()*x/10000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
        // Both centres are 0 until a handle is placed, so before resetLine or setLine the line
        // collapses to the top-left corner.
        drawLine(canvas, mPointData.get(0).center_x, mPointData.get(0).center_y, mPointData.get(1).center_x, mPointData.get(1).center_y);
        super.onDraw(canvas);
    }

    private void drawLine(Canvas canvas, int startX, int startY, int endX, int endY) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * Orders the corners with min and max so any two opposite corners give the same rectangle; it
     * leaves the shared paint's style at STROKE.
     */
    private void drawRect(Canvas canvas, int startX, int startY, int endX, int endY) {
        paint.setStyle(Paint.Style.STROKE);
        int drawx1 = Math.min(startX, endX);
        int drawy1 = Math.min(startY, endY);
        int drawx2 = Math.max(startX, endX);
        int drawy2 = Math.max(startY, endY);
        RectF rectf = new RectF(drawx1, drawy1, drawx2, drawy2);
        canvas.drawRect(rectf, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (handleTouchDown(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean handleTouchDown(MotionEvent ev) {
        Rect hitRect = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // getHitRect gives each child's bounds in this view's coordinates, the same space as the
        // event; where the handles overlap, the first in list order wins.
        for (int i = 0; i < mPointData.size(); i++) {
            View child = mPointData.get(i).img;
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                mCurrentData = mPointData.get(i);
                mXDown = x;
                mYDown = y;
                // Stops ancestors such as scrolling parents from taking over the drag once a
                // handle is grabbed.
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // After the intercept grabs a handle, the down event still reaches this method, and the
        // hit test repeats with the same result.
        if (action == MotionEvent.ACTION_DOWN) {
            if (handleTouchDown(ev)) {
                result = true;
            }
        }

        if (mCurrentData != null) {
            result = true;
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    if (mCurrentData != null) {
                        FrameLayout.LayoutParams lp = (LayoutParams) mCurrentData.img.getLayoutParams();
                        // The new corner is the committed position plus the finger's offset,
                        // clamped so the whole handle stays inside: width 1000, half 23 and tmpX
                        // 990 give 954. x and y stay unchanged, so every move uses the same base.
                        int tmpX = mCurrentData.x + (x - mXDown);
                        if (tmpX <= 0) {
                            tmpX = 0;
                        }
                        if (tmpX + mImageDxHalf * 2 >= getWidth()) {
                            tmpX = getWidth() - mImageDxHalf * 2;
                        }
                        int tmpY = mCurrentData.y + (y - mYDown);
                        if (tmpY <= 0) {
                            tmpY = 0;
                        }
                        if (tmpY + mImageDxHalf * 2 >= getHeight()) {
                            tmpY = getHeight() - mImageDxHalf * 2;
                        }
                        lp.leftMargin = tmpX;
                        lp.topMargin = tmpY;
                        mCurrentData.center_x = getCenter(lp.leftMargin);
                        mCurrentData.center_y = getCenter(lp.topMargin);
                        requestLayout();
                        invalidate();
                    }
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mCurrentData != null) {
                        FrameLayout.LayoutParams lp = (LayoutParams) mCurrentData.img.getLayoutParams();
                        // Same clamp as a move, then the result is stored in x and y so the next
                        // drag starts where this one ended.
                        int tmpX = mCurrentData.x + (x - mXDown);
                        if (tmpX <= 0) {
                            tmpX = 0;
                        }
                        if (tmpX + mImageDxHalf * 2 >= getWidth()) {
                            tmpX = getWidth() - mImageDxHalf * 2;
                        }
                        int tmpY = mCurrentData.y + (y - mYDown);
                        if (tmpY <= 0) {
                            tmpY = 0;
                        }
                        if (tmpY + mImageDxHalf * 2 >= getHeight()) {
                            tmpY = getHeight() - mImageDxHalf * 2;
                        }
                        lp.leftMargin = tmpX;
                        lp.topMargin = tmpY;
                        mCurrentData.x = lp.leftMargin;
                        mCurrentData.y = lp.topMargin;
                        mCurrentData.center_x = getCenter(lp.leftMargin);
                        mCurrentData.center_y = getCenter(lp.topMargin);
                        requestLayout();
                    }
                    mCurrentData = null;
                }
                break;
                default:
                    break;
            }
        }

        if (!result) {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Margin plus half the handle size: a margin of 100 with half 23 gives a centre of 123.
     */
    private int getCenter(int lp) {
        return mImageDxHalf+lp;
    }

    /**
     * Puts handle 0 beginMargin from the left edge and handle 1 with its right side beginMargin
     * from the right edge, both with their top at mid-height. Before layout the size is 0, so
     * handle 1 gets a negative x. With width 1080, beginMargin 50 and half 23, handle 1 sits at x
     * 984 with centre 1007.
     */
    public void resetLine(){
        FrameLayout.LayoutParams lp = null;
        for (int i = 0; i < mPointData.size(); i++) {
            DataImageView tmp = mPointData.get(i);
            if (tmp.index == 0) {
                tmp.x = beginMargin;
                tmp.y = getHeight()/2;
                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);
                lp = (FrameLayout.LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;

            }
            if (1 == tmp.index) {
                tmp.x = getWidth() - beginMargin-mImageDxHalf*2;
                tmp.y = getHeight()/2;
                tmp.center_x = getCenter(tmp.x);
                tmp.center_y = getCenter(tmp.y);
                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            tmp.img.setLayoutParams(lp);
            tmp.img.setVisibility(VISIBLE);

            requestLayout();
            Log.i("DrawViewEx", "index:" + tmp.index + "---x:" + tmp.x + "---y:" + tmp.y +
                    "---getWidth()" + getWidth() + "--getHeight():" + getHeight());
        }
    }

    /**
     * Centres handle 0 on X1/Y1 and handle 1 on X2/Y2, read as values out of 10000 and scaled to
     * the current size. Integer.parseInt throws NumberFormatException for non-integer text, and
     * nothing clamps the result. Width 1000 and X1 "2500" give centre 250 and margin 227.
     */
    public void setLine(ParamBean data) {
        FrameLayout.LayoutParams lp = null;
        for (int i = 0; i < mPointData.size(); i++) {
            DataImageView tmp = mPointData.get(i);
            if (tmp.index == 0) {
                //view坐标系
                tmp.center_x = getPointXMatrix(Integer.parseInt(data.getX1()));
                tmp.center_y = getPointYMatrix(Integer.parseInt(data.getY1()));
                tmp.x = tmp.center_x - mImageDxHalf;
                tmp.y = tmp.center_y - mImageDxHalf;
                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            if (1 == tmp.index) {
                tmp.center_x = getPointXMatrix(Integer.parseInt(data.getX2()));
                tmp.center_y = getPointYMatrix(Integer.parseInt(data.getY2()));
                tmp.x = tmp.center_x - mImageDxHalf;
                tmp.y = tmp.center_y - mImageDxHalf;
                lp = (LayoutParams) tmp.img.getLayoutParams();
                lp.leftMargin = tmp.x;
                lp.topMargin = tmp.y;
            }
            tmp.img.setVisibility(VISIBLE);
            tmp.img.setLayoutParams(lp);
            Log.i("DrawViewEx", "index:" + tmp.index + "---x:" + tmp.x + "---y:" + tmp.y +
                    "---getWidth()" + getWidth() + "--getHeight():" + getHeight());
        }
    }

    /**
     * Returns the internal list itself, not a copy, so callers see live positions and any change
     * they make affects this view.
     */
    public ArrayList<DataImageView> getCurrent4Point() {
        return mPointData;
    }

    /**
     * One handle: x and y are its top-left layout margins, and center_x and center_y are those
     * plus mImageDxHalf. During a drag only the centres follow the finger.
     */
    public static class DataImageView {
        public int index;
        public ImageView img;
        public int center_x;
        public int center_y;
        public int x;
        public int y;
    }


}
