/*
 * Provides a frame layout with a drop-down menu that slides down over a background view and slides
 * back up out of sight. setView looks up the child views and wires their clicks. A one-time
 * pre-draw listener then records the measured heights of the menu and its root, and init uses
 * their sum to hide the menu above its resting place. showMenu and hideMenu animate translationY
 * between 0 and that negative sum over 300 ms. isShow holds the state being moved to, and isTouch
 * blocks further toggles until an animation ends.
 */
package com.torralia.viewer.cameralist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torralia.viewer.R;

import java.util.ArrayList;

public class DragLayer extends FrameLayout {

	private View background,cid_list;
	private LinearLayout menu;
	private FrameLayout menu_root;
	private Rect mTempRect = new Rect();
	private Rect mOpenFolderRect;
	private int[] mTmpXY = new int[2];
	/**
	 * isShow flips as soon as an animation starts, not when it ends; isTouch is true only while a
	 * show or hide animation runs.
	 */
	private boolean isTouch = false, isShow = false;
	private Context mContext;
	private touchCallback mCallBack;
	private Toolbar mToolbar;
	/**
	 * Both heights stay 0 until the pre-draw listener runs, and showMenu and hideMenu do nothing
	 * while their sum is 0.
	 */
	private int menHeight;
	private int menRootHeight;
	private MenuItem mMenuItem;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DragLayer(Context context) {
		super(context);
	}
	/**
	 * Call after the layout's children exist, since the menu, root and background are looked up by
	 * id here. Both end listeners set the icon of the MenuItem supplied by clickMenu, when one has
	 * been supplied.
	 */
	public void setView(Context cxt,touchCallback callback,Toolbar bar){
		mContext = cxt;
		mCallBack = callback;
		mToolbar = bar;

		cid_list = findViewById(R.id.list_zone);
		
		background = findViewById(R.id.background);
		background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShow){hideMenu();}
			}
		});
		menu = (LinearLayout) findViewById(R.id.menu);
		menu_root = (FrameLayout) findViewById(R.id.menu_root);
		// Measured heights are only valid once layout has run, so they are read in the first
		// pre-draw pass; the listener then removes itself so init runs once.
		ViewTreeObserver vto = menu.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				menHeight = menu.getMeasuredHeight();
				menRootHeight = menu_root.getMeasuredHeight();
				init();
				menu.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		menu_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that arrive during an animation are dropped rather than queued.
				if(!isTouch){
					if(isShow){
						hideMenu();
					}else{
						showMenu();
					}					
				}
			}
		});
	}
	/**
	 * The item is kept so both animation end listeners can swap its icon; the toggle itself works
	 * the same as a click on menu_root.
	 */
	public void clickMenu(MenuItem item){
		mMenuItem = item;
		if(!isTouch){
			if(isShow){
				hideMenu();
			}else{
				showMenu();
			}
		}
	}
	
	/**
	 * Compares the event's y inside this layout with the menu's top in this layout's coordinates
	 * minus the toolbar height; with top 200 and a 56 px toolbar, a y above 144 counts as over the
	 * menu.
	 */
	private boolean isEventOverView(View child, MotionEvent ev) {
		mOpenFolderRect = new Rect();
		getDescendantRectRelativeToSelf(child, mOpenFolderRect);
		float mY = ev.getY();
		int toolbar_h = 0;
		if (mToolbar != null) {toolbar_h = mToolbar.getHeight();	}
		return mY > (mOpenFolderRect.top - toolbar_h) ? true : false;
	}
	
	/**
	 * Maps the descendant's origin (0,0) into this layout and sizes the rect by measured size
	 * times the accumulated x scale; an origin mapping to (10,50) with size 100x40 and scale 1
	 * gives (10,50,110,90).
	 */
	public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
		mTmpXY[0] = 0;
		mTmpXY[1] = 0;
		float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
		Log.i("MartinRect", "mTmpXY:"+mTmpXY[0]+"---"+mTmpXY[1]);
		r.set(mTmpXY[0], mTmpXY[1],(int) (mTmpXY[0] + descendant.getMeasuredWidth() * scale),(int) (mTmpXY[1] + descendant.getMeasuredHeight() * scale));
		return scale;
	}
	public float getDescendantCoordRelativeToSelf(View descendant,int[] coord) {
		return getDescendantCoordRelativeToSelf(descendant, coord, true);
	}
	public float getDescendantCoordRelativeToSelf(View descendant,int[] coord, boolean includeRootScroll) {
		return getDescendantCoordRelativeToParent(descendant, this, coord, includeRootScroll);
	}
	// Maps coord from the descendant's space into the ancestor's space and returns the accumulated scale
	public static float getDescendantCoordRelativeToParent(View descendant,View ancestor,int[] coord,boolean includeRootScroll){
		ArrayList<View> ancestorChain = new ArrayList<View>();
		float[] pt = { coord[0], coord[1] };
		View v = descendant;
		// Collects the descendant and each parent up to the ancestor; if a parent is not a View
		// the ancestor was never reached, so it returns 1 and leaves coord unchanged.
		while (v != ancestor && v != null) {
			ancestorChain.add(v);
			if(!(v.getParent() instanceof View)){return 1.0f;}
			v = (View) v.getParent();
		}
		ancestorChain.add(ancestor);
		float scale = 1.0f;
		int count = ancestorChain.size();
		// For each view in the chain, starting at the descendant, it removes scroll (skipped only
		// for the descendant when includeRootScroll is false), applies the view's transform, and
		// adds its left and top. The ancestor is in the chain, so its own offset is added too.
		for (int i = 0; i < count; i++) {
			View v0;
			v0 = ancestorChain.get(i);
			if (v0 != descendant || includeRootScroll) {
				pt[0] -= v0.getScrollX();
				pt[1] -= v0.getScrollY();		
			}
			v0.getMatrix().mapPoints(pt);
			pt[0] += v0.getLeft();
			pt[1] += v0.getTop();	
			scale *= v0.getScaleX();
		}
		// Rounds to the nearest pixel; the returned scale is the product of every scaleX in the
		// chain.
		coord[0] = Math.round(pt[0]);
		coord[1] = Math.round(pt[1]);
		return scale;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Only a down event is checked, and the result of super is always returned, so the touch
		// still reaches the children after the menu closes.
		if (action == MotionEvent.ACTION_DOWN) {
			if(isShow && !isEventOverView(menu, ev)){
				Log.i("MartinRect", "-----in");
				if (isShow && !isTouch) {
					hideMenu();
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Hides both views and moves the menu up by the full measured sum so it starts out of sight.
	 */
	public void init(){
		background.setVisibility(View.GONE);
		menu.setVisibility(View.GONE);
		menu.setTranslationY(-(menHeight+menRootHeight));
	}

	private void showMenu(){
		if(menHeight+menRootHeight > 0){
			menu.setVisibility(View.VISIBLE);
			background.setVisibility(View.VISIBLE);
			if(!isShow){
				isShow = true;
				isTouch = true;
				
				// translationY 0 is the menu's resting layout position.
				PropertyValuesHolder yPvh = PropertyValuesHolder.ofFloat("translationY",0);
				
				if (animShow == null) {animShow = new ObjectAnimator();}
				// Cancelling either running animator before reuse leaves only one animator driving
				// the menu's translationY.
				if (animHide != null && animHide.isRunning()) {	animHide.cancel();}
				if (animShow != null && animShow.isRunning()) {	animShow.cancel();}
				
				animShow.setTarget(menu);
				animShow.setValues(yPvh);
				animShow.setDuration(300);
				// Clearing old listeners stops an earlier listener from firing on this run.
				animShow.removeAllListeners();
				animShow.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						background.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						// The icon changes and isTouch clears only at the end, so toggles stay
						// blocked for the whole 300 ms.
						if (mMenuItem != null) {mMenuItem.setIcon(R.drawable.back_add_menu_pic);}
						isTouch = false;
					}
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animShow.start();				
			}
		}
	}
	public void hideMenu(){
		if(menHeight+menRootHeight > 0){
			if(isShow){
				isShow = false;
				isTouch = true;
				
				// Same negative offset that init applies, so the menu ends fully above its resting
				// position.
				PropertyValuesHolder yPvh = PropertyValuesHolder.ofFloat("translationY",-(menHeight+menRootHeight));
				
				if (animHide == null) {
					animHide = new ObjectAnimator();
				}
				if (animShow != null && animShow.isRunning()) {
					animShow.cancel();
				}
				if (animHide != null && animHide.isRunning()) {
					animHide.cancel();
				}
				
				animHide.setTarget(menu);
				animHide.setValues(yPvh);
				animHide.setDuration(300);
				animHide.removeAllListeners();
				animHide.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mMenuItem != null) {mMenuItem.setIcon(R.drawable.add_menu_pic);}
						// Views are hidden only after the slide finishes, so the menu stays
						// visible while it moves.
						background.setVisibility(View.GONE);
						menu.setVisibility(View.GONE);
						isTouch = false;
					}
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				animHide.start();

			}
		}
	}
	
	/**
	 * Because isShow flips at the start of an animation, this returns the target state even while
	 * the menu is still moving.
	 */
	public boolean menuIsShow(){
		return isShow;
	}
	
	ObjectAnimator animShow, animHide;

	/**
	 * Held in mCallBack by setView; nothing in this class calls doBool.
	 */
	public interface touchCallback {
		public int doBool();
	}
}
