/*
 * Draws an on/off switch from two bitmaps: a background chosen by state and a slider drawn at
 * slideBtn_left. A click flips the state and goes through flushState, which moves the slider to
 * one end, notifies the listener only on a real change, and redraws. setState moves the slider the
 * same way without notifying. The measured size is always the background bitmap's size.
 */
package com.lenovo.ledriver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ledriver.R;

/** 自定义按钮，用于切换状态 */
@SuppressLint("DrawAllocation")
public class SwitchButton extends View implements View.OnClickListener {
    /** 界面背景图片,按钮背景图片 */
    private Bitmap mSwitchBackground, mSlideButton;
    /** 画笔 */
    private Paint mPaint;
    /** 滑块左侧的坐标 */
    private float slideBtn_left;
    /** 当前状态,之前状态 */
    private boolean mCurrState = false, mPreState = false;

    /** 监听者 */
    private SwitchListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView();
    }

    public SwitchButton(Context context) {
	super(context);
	initView();
    }

    private void flushState() {
	if (mCurrState) {// 开
	    // On puts the slider's left edge at the right end, e.g. a 100 px background and a 40 px
	    // slider give 60.
	    slideBtn_left = mSwitchBackground.getWidth()
		    - mSlideButton.getWidth();
	    if (mCurrState != mPreState && mListener != null) {
		mListener.onChecked();
	    }
	} else {// 关
	    slideBtn_left = 0;
	    if (mCurrState != mPreState && mListener != null) {
		mListener.onUnchecked();
	    }
	}
	flushView();
	// Recording the new state last makes the next flushState notify only when the state really
	// changes.
	mPreState = mCurrState;
    }

    private void flushView() {
	// 控制视图最大移动范围
	int max = mSwitchBackground.getWidth() - mSlideButton.getWidth();
	// Clamps slideBtn_left to 0..max, e.g. with max 60 a value of 75 becomes 60 and -5 becomes 0.
	slideBtn_left = slideBtn_left > 0 ? slideBtn_left : 0;
	slideBtn_left = slideBtn_left < max ? slideBtn_left : max;
	invalidate();// 重绘
    }

    private void initView() {
	// mCurrState is still false here, so the off background is always the one loaded at
	// construction.
	if (mCurrState) {
	    mSwitchBackground = BitmapFactory.decodeResource(getResources(),
		    R.drawable.btn_bg_b);
	} else {
	    mSwitchBackground = BitmapFactory.decodeResource(getResources(),
		    R.drawable.btn_bg_g);
	}

	mSlideButton = BitmapFactory.decodeResource(getResources(),
		R.drawable.btn_slide);
	mPaint = new Paint();
	mPaint.setAntiAlias(true);
	this.setOnClickListener(this);
    }

    public boolean isOpen() {
	return this.mCurrState;
    }

    @Override
    public void onClick(View v) {
	// 单击状态改变
	mCurrState = !mCurrState;
	flushState();
    }

    @Override
    protected void onDraw(Canvas canvas) {

	if (mCurrState) {
	    // The background is decoded again on every draw so that it matches the current state.
	    mSwitchBackground = BitmapFactory.decodeResource(getResources(),
		    R.drawable.btn_bg_b);
	} else {
	    mSwitchBackground = BitmapFactory.decodeResource(getResources(),
		    R.drawable.btn_bg_g);
	}
	// 绘制背景
	canvas.drawBitmap(mSwitchBackground, 0, 0, mPaint);
	// 绘制滑块
	canvas.drawBitmap(mSlideButton, slideBtn_left, 0, mPaint);

    }

    /**
     * Ignores both measure specs and takes the background bitmap's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// 按背景图片设置组件尺寸
	setMeasuredDimension(mSwitchBackground.getWidth(),
		mSwitchBackground.getHeight());
    }

    /** 设置监听 */
    public void setOnSwitchButtonListener(SwitchListener listener) {
	this.mListener = listener;
    }

    /** 设置状态，不通知监听者 */
    public void setState(boolean open) {
	// mPreState is kept in step so that a later click compares against this state and notifies
	// correctly.
	if (mCurrState != open) {
	    mCurrState = !mCurrState;
	    if (open) {
		slideBtn_left = mSwitchBackground.getWidth()
			- mSlideButton.getWidth();
	    } else {
		slideBtn_left = 0f;
	    }
	    invalidate();
	    mPreState = mCurrState;
	}
    }

}
