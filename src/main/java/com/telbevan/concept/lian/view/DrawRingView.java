/*
 * Draws up to two concentric rings that grow outward from the view's centre, widening and fading
 * as they go, in a colour set by setRingColor. startAnim must run after layout because it reads
 * the view size; it starts a Timer that posts message 0 to animHandler every FPS_TIME ms. Each
 * message advances both rings' radius, stroke width and alpha on the handler's thread, and onDraw
 * paints them and keeps calling invalidate while running. stopAnim cancels the timer, drops queued
 * ticks and resets every ring field through clearData.
 */
package com.telbevan.concept.lian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 画扩散波纹的视图
 */
public class DrawRingView extends ImageView{
	private final Paint paintFir = new Paint();		
	private final Paint paintSec;
	
	private final float scale;
	/**
	 * Base stroke width in dp; the constructor multiplies it by screen density, so 9 becomes 27 px
	 * at density 3.
	 */
	private static final float DEFAULT_RING_WIDTH = 9.0f;	
	private float ringWidth; 
	private static final int DEFAULT_STYLE = 0;
	
	private float centerX;
	private float centerY;
	
	// 画笔、画刷、画圈属性
	private float ringWidthFir;
	private float ringWidthSec;
	private float circleDrawRadiuFir;
	private float circleDrawRadiuSec;
	private float ringDrawWidthFir;
	private float ringDrawWidthSec;
	private float innerCircleFir;
	private float innerCircleSec;
	private int alphaFir;
	private float alphaSec;
	private float t_width, t_radiu;
	/**
	 * maxR is the centre-to-corner distance and waveLifeTime is the ring's life in timer ticks;
	 * the two critical points are 2/3 and 1/3 of maxR.
	 */
	private float maxR, waveLifeTime, cirticalPoint, cirticalLowPoint;
	private int R, G, B;
	
	private static final int FPS_TIME = 15;
	private boolean isExistTwoWave;
	private float counter;
	private boolean isStop;
	
	private Timer timer;
	
	// handler 控制UI
	private Handler animHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (existTwoWave()) {
					isExistTwoWave = true;
				} else {
					isExistTwoWave = false;
				}
				
				// 处理 FirRing
				handleFirRing();
				
				// 处理 SecRing
				handleSecRing();
				
				// 更新UI
				invalidate();
				break;
			default:
				return false;
			}
			return true;
		}
	});
	
	
	public DrawRingView(Context context) {
		this(context, null);
	}
	
	public DrawRingView(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE);		
	}
	
	public DrawRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 120 ticks of 15 ms gives a ring about 1800 ms to reach maxR.
		waveLifeTime = 120;
		R = 0x00;
		G = 0xAA;
		B = 0xC8;
		isExistTwoWave = false;
		counter = 1;
		
		// 第一波纹笔, 设置画笔为空心
		paintFir.setAntiAlias(true);	// 抗锯齿功能
		paintFir.setStyle(Paint.Style.STROKE);
		
		// 第二波纹笔, 设置画笔为空心
		paintSec = new Paint();
		paintSec.setAntiAlias(true);	// 抗锯齿功能
		paintSec.setStyle(Paint.Style.STROKE);

		// 获取屏幕密度值，使之都ringWidth能统一
		scale = context.getResources().getDisplayMetrics().density;
		ringWidth = DEFAULT_RING_WIDTH * scale;
		
		isStop = true;
		
		clearData();
	}
	
	// 初始化所有数据
	private void clearData() {
		timer = null;
		// 第一波纹笔, 参数
		innerCircleFir = 0;
		ringWidthFir = ringWidth;
		circleDrawRadiuFir = 0;
		ringDrawWidthFir = ringWidth;
		alphaFir = 255;
		
		// 第二波纹笔, 参数
		innerCircleSec = 0;
		ringWidthSec = ringWidth;
		circleDrawRadiuSec = 0;
		ringDrawWidthSec = ringWidth;
		alphaSec = 255;
	}
	
	/**
	 * A second ring is started only when one ring is past 2/3 of maxR and the other is still under
	 * 1/3, which keeps the two rings roughly half a cycle apart.
	 */
	private boolean existTwoWave() {
		if (innerCircleFir > cirticalPoint && innerCircleSec < cirticalLowPoint){
			return true;
		}else if (innerCircleSec > cirticalPoint && innerCircleFir < cirticalLowPoint) {
			return true;
		}
		return false;
	}
	
	/**
	 * 精确位数
	 * @param value
	 * @param accuracy 精确位数
	 * @return
	 */
	private float formatFloatAccuracy(float value, int accuracy)
	{
		// Only accuracies 0 to 7 are accepted.
		if (accuracy < 0 || accuracy > 7) {
			throw new IllegalArgumentException("精确位数不能小于0");
		}
		// With accuracy 2, as startAnim uses, no ".0" is added and the loop does not run, so the
		// pattern stays "##0" and 166.67 becomes 167.
		StringBuffer format = new StringBuffer("##0");
		if (accuracy == 1) {
			format.append(".0");	
		}
		for (int i = 2; i < accuracy; i++) {
			format.append("0");
		}
		DecimalFormat df = new DecimalFormat(format.toString());
		return Float.valueOf(df.format(value));
	}
	
	private void handleFirRing() {
		// 处理第一波纹
		if (innerCircleFir > 0.0f) {
			// Alpha drops by counter (1) each tick and is clamped at 0, so after 120 ticks it has
			// gone from 255 to 135.
			alphaFir = (int) (alphaFir - counter);
			alphaFir = alphaFir >= 0 ? alphaFir : 0;
			circleDrawRadiuFir += t_radiu;
			ringDrawWidthFir += t_width;
			innerCircleFir = circleDrawRadiuFir;
			ringWidthFir = ringDrawWidthFir;
		}
		
		// 判断循环条件设置
		if (innerCircleFir == 0 && isExistTwoWave) {
			innerCircleFir = 1;
		}
		
		// Once past the corner distance the ring is invisible anyway, so it is reset to idle with
		// full alpha and base width.
		if (innerCircleFir > maxR) {
			innerCircleFir = 0;
			ringWidthFir = ringWidth;
			circleDrawRadiuFir = 0;
			ringDrawWidthFir = ringWidth;
			alphaFir = 0xff;
		}
		
	}
	
	// 处理第二波纹
	private void handleSecRing() {
		if (innerCircleSec > 0.0f) {
			alphaSec -= counter;
			alphaSec = alphaSec >= 0 ? alphaSec : 0;
			circleDrawRadiuSec += t_radiu;
			ringDrawWidthSec += t_width;
			innerCircleSec = circleDrawRadiuSec;
			ringWidthSec = ringDrawWidthSec;
		}
		
		if (innerCircleSec == 0 && isExistTwoWave) {
			innerCircleSec = 1;
		}
		
		if (innerCircleSec > maxR) {
			innerCircleSec = 0;
			ringWidthSec = ringWidth;
			circleDrawRadiuSec = 0;
			ringDrawWidthSec = ringWidth;
			alphaSec = 255;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While stopped nothing is drawn and no further invalidate is requested.
		if (isStop) {
			return;
		}
		if (innerCircleFir > 0.0f) {
			paintFir.setARGB(alphaFir, R, G, B);
			paintFir.setStrokeWidth(ringWidthFir);
			canvas.drawCircle(centerX, centerY, innerCircleFir, paintFir);
		} 
		
		if (innerCircleSec > 0.0f) {
			paintSec.setARGB((int)alphaSec, R, G, B);
			paintSec.setStrokeWidth(ringWidthSec);
			canvas.drawCircle(centerX, centerY, innerCircleSec, paintSec);
		}
		
		// Requesting another frame here keeps redrawing continuously while the animation runs,
		// independent of the timer rate.
		invalidate();
	}
	
	// 设置圈颜色
	public void setRingColor(int color) {
		// The alpha byte is ignored, and paint alpha comes from the ring state; 0xFF00AAC8 gives
		// R=0, G=0xAA, B=0xC8.
		R = (color & 0x00ff0000) >> 16;
		G = (color & 0x0000ff00) >> 8;
		B = color & 0x000000ff;
	}
	
	// 设置圈宽度
	public void setRingWidth(float width) {
		// The new width is used at the next startAnim and whenever a ring resets, not on rings
		// already growing.
		ringWidth = width;
	}
	
	// 设置光环跑完一圈需要的时间
	public void setRoundTime(int time) {
		// time is in milliseconds and is divided with integers into ticks, so 1800 gives 120.
		waveLifeTime = time / FPS_TIME;
	}
	
	public void startAnim() {
		if (timer != null) {
			timer.cancel();
		}
		
		// Uses integer halves of the laid-out size, so it must run after layout; before that the
		// size is 0.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		
		// For a 400x300 view the centre is (200,150), maxR is 250 and each tick adds 250/120 ≈
		// 2.08 px of radius.
		maxR = (float) Math.sqrt(centerX * centerX + centerY * centerY);
		t_radiu = maxR / waveLifeTime;
		t_width = ringWidth / waveLifeTime;
		// With maxR 250 the critical points become 167 and 83.
		cirticalPoint = formatFloatAccuracy((maxR * 2) / 3, 2);
		cirticalLowPoint = formatFloatAccuracy(maxR / 3, 2);
		
		
		// Seeding the first ring at radius 1 starts it; the second ring starts later through
		// existTwoWave.
		innerCircleFir = 1;
		isStop = false;
		
		// 定时器控制动画
		timer = new Timer();
		// Runs on the timer thread and only hands each tick to animHandler, which updates the ring
		// state on the UI thread; drawing comes from the invalidate loop in onDraw.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				animHandler.sendEmptyMessage(0);
			}
		}, 0, FPS_TIME);
		invalidate();
	}
	
	public void stopAnim() {
		if (timer != null) {
			// Cancel before clearData, and drop ticks already handed to animHandler, so that no
			// further ticks move the rings after they are reset.
			timer.cancel();
			timer = null;
		}
		animHandler.removeMessages(0);
		clearData();
		isStop = true;
	}
}
