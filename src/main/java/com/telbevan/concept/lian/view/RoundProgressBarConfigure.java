/*
 * Draws a circular progress indicator: a full ring, the progress number centred as text, and an
 * arc that starts at twelve o'clock and sweeps clockwise in proportion to progress over max. The
 * constructor reads the look from the RoundProgressBar styled attributes, and its default sizes
 * scale with the screen width. onDraw reuses one Paint for ring, text and arc, so each stage first
 * resets stroke width, colour and style. getMax, setMax, getProgress and setProgress are
 * synchronized, and setProgress uses postInvalidate, so progress can be pushed from a worker
 * thread.
 */
package com.telbevan.concept.lian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.constant.Constant;

/**
 * 带进度的进度条，线程安全的View，可直接在线程中更新进度
 */
public class RoundProgressBarConfigure extends View {

	private Paint paint;
	private int roundColor; //外圆形的颜色
	private int roundProgressColor; //内圆弧的颜色
	private int textColor; //文字的颜色
	private float textSize; //文字的大小
	private float roundWidth; //圆环的宽度
	private int max;
	private int progress;
	private boolean textIsDisplayable; //是否显示中间的进度
	private int style; //弧形填充的状态
	private Typeface tf;

	/**
	 * These values match the integer read from the style attribute, whose default of 0 selects
	 * STROKE.
	 */
	public static final int STROKE = 0;//分为是否采用填充的格式
	public static final int FILL = 1;

	public RoundProgressBarConfigure(Context context) {
		this(context, null);
	}

	public RoundProgressBarConfigure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The Roboto typeface is loaded from assets once here and reused for every draw. With a screen
	 * width of 960, the defaults work out to 960*25/480 = 50 for the text size and 960*3/480 = 6
	 * for the ring width.
	 */
	public RoundProgressBarConfigure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

		//获取相关配置信息
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0x00000000);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFFFFFFF);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFFFFFFFF);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, Constant.SCREEN_WIDTH*25/480);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, Constant.SCREEN_WIDTH*3/480);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 160);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		// The TypedArray is recycled only after every attribute above has been read, because it
		// cannot be used once recycled.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Both circle coordinates come from the width alone, so the ring is centred only when the
		// view is square.
		int centre = getWidth()/2; //获取圆心的x坐标
		// Pulling the radius in by half the stroke keeps the whole stroke inside the view. For
		// example, width 200 and roundWidth 6 give centre 100 and radius 97, so the stroke spans
		// 94 to 100 from the centre.
		int radius = (int) (centre - roundWidth/2); //圆环的半径
		// The outer ring takes its colour from the bright_orange colour resource.
		paint.setColor(getResources().getColor(R.color.bright_orange));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true); //消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); //画出圆环

		Log.e("log", centre+"");
		/**
		 * 画进度
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(tf);

		// The measured width lets x = centre - width/2 centre the number horizontally. Adding half
		// the text size to the baseline roughly centres it vertically.
		float text_ = paint.measureText(String.valueOf(progress));//测量字体宽度
		// The number is drawn only in STROKE style, because in FILL style the filled wedge would
		// cover it.
		if(textIsDisplayable && progress > -1 && style == STROKE){
			canvas.drawText(String.valueOf(progress), centre - text_/2, centre + textSize/2, paint); //画出进度
		}


		/**
		 * 设置圆环进度的画笔
		 */
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		paint.setColor(roundProgressColor);  //设置进度的颜色
		// The arc's bounds are the same circle as the ring, so the progress arc lies exactly on
		// top of it.
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);  //圆弧的形状和大小的界限

		//设置进度是实的还是空的
		switch (style) {
		case STROKE:{
			paint.setStyle(Paint.Style.STROKE);
			break;
		}
		case FILL:{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		}
		}
		// A start angle of -90 is the top of the circle. With progress 40 and max 160, the sweep
		// is 360*40/160 = 90 degrees, a quarter turn. In FILL style, useCenter joins the arc to
		// the centre and draws a pie wedge.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint); //根据进度画圆弧

	}

	public synchronized int getMax() {
		return max;
	}
	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted. Changing max does not re-clamp the current progress or trigger a
		// redraw.
		if(max < 0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Negative values throw an exception, and values above max are clamped. With max 160,
		// setProgress(200) stores 160. postInvalidate then queues the redraw onto the UI thread
		// from whatever thread calls this.
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		if(progress > max){
			progress = max;
		}
		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}
	public int getCricleProgressColor() {
		return roundProgressColor;
	}
	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}
	/**
	 * These setters neither synchronize nor invalidate, so new text and ring values appear only at
	 * the next redraw, such as the one after setProgress.
	 */
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public float getRoundWidth() {
		return roundWidth;
	}
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
