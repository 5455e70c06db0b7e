/*
 * Draws a radar chart centred in the view. It draws num concentric regular n-gons spaced r pixels
 * apart, n spokes, a label past each spoke tip, a tinted polygon whose i-th vertex lies at r times
 * area[i-1] along spoke i, and number labels along the first spoke. onSizeChanged stores the size,
 * and onDraw rebuilds the paints, moves the origin to the centre and calls the helpers in order,
 * so each later layer paints over the earlier ones. The x and y fields are scratch values that
 * every helper overwrites.
 */
package com.zalmeren.eClass.ui.topic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalmeren.eClass.R;

public class RadarView extends View{

	private float x;//X轴坐标

	private float y;//Y轴坐标

	private int n=4;//多边形边数

	private Paint borderPaint;//边框画笔

	private Paint textPaint;//文字画笔

	private Paint areaPaint;//覆盖区域画笔

	private Paint progressPaint;

	private String[] text = new String[]{"语文语文语文语文", "数学数学数学数学数学", "英语英语英语英语", "生物生物生物生物生物", "化学化学化学化学",
			"物化学理"};

	private float[] area = new float[]{2.2f,3.2f, 5,0.0f,3.1f};

	private int[] progress = new int[]{1, 2, 3, 4, 5};

	private int num=5;//Level层

	private int r=60;//每层之间的间距
	
	/**
	 * Spoke i points at angle*i radians from the positive x axis, and canvas y grows downward, so
	 * with n=4 spoke 1 (π/2) points straight down and spoke 4 (2π) points right.
	 */
	private float angle=(float)(Math.PI*2/n);//角度（2π/N的弧度）

	private int mWidth;

	private int mHeight;

	private int textAlign = 5;//文字向外偏移的比例除数

	private int mColor = getResources().getColor(R.color.white);

	private int textColor = getResources().getColor(R.color.black);

	private int strengthColor = Color.parseColor("#f9c172");

	/**
	 * n and angle are recomputed from the label count, so area needs at least text.length entries
	 * because drawArea reads area[0..n-1].
	 */
	public void setDate(String[] text, float[] area) {
		this.area = area;
		this.n = text.length;
		this.angle = (float)(Math.PI*2/n);
		this.text = text;
		invalidate();
	}

	public RadarView(Context context) {

		super(context);

	}

	public RadarView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	private void drawProgress(Canvas canvas) {

		for (int i = 1; i <= num; i++) {

			// Every label goes on spoke 1 (angle*1) at radius r*progress[i-1], showing
			// progress*20, so the defaults put 20, 40 … 100 at 60, 120 … 300 px; progress needs
			// num entries.
			float content = r * progress[i - 1];

			x = (float) (content * Math.cos(angle * 1));

			y = (float) (content * Math.sin(angle * 1));

			canvas.drawText((progress[i - 1] * 20) + "", x, y, progressPaint);

		}

	}

	//画多边形区域

	private void drawArea(Canvas canvas) {

		Path mPath = new Path();//路线

		for(int i=1;i<=n;i++){

			// A value of 2.2 puts the vertex 132 px out when r=60, and 0 puts it at the centre.
			float content=r*area[i-1];

			x=(float)(content*Math.cos(angle*i));

			y=(float)(content*Math.sin(angle*i));

			if(i==1){

				mPath.moveTo(x,y);

			}else{

				mPath.lineTo(x,y);

			}

			canvas.drawCircle(x,y,5,areaPaint);

		}

		// The vertex dots above are already drawn opaque, and only the filled polygon uses alpha
		// 127; initPaint recreates areaPaint on the next draw, which restores full alpha.
		areaPaint.setAlpha(127);

		mPath.close();

		canvas.drawPath(mPath,areaPaint);

	}

	//画直线（参考半径）

	private void drawLine(Canvas canvas) {

		Path mPath = new Path();//路线

		float content=num*r;

		for(int i=1;i<=n;i++){

			// After reset the current point is the origin, so the lineTo draws one spoke from the
			// centre out to the outer ring at num*r.
			mPath.reset();

			x=(float)(content*Math.cos(angle*i));

			y=(float)(content*Math.sin(angle*i));

			mPath.lineTo(x,y);

			canvas.drawPath(mPath,borderPaint);

		}

	}

	//画正n边形

	private void drawPolygon(Canvas canvas) {

		Path mPath = new Path();//路线

		float mCurrentR ;

		//n个坐标点

		for(int j=1;j<=num;j++){

			mCurrentR=r*j;

			mPath.reset();//清除保存的路径数据

			for(int i=1;i<=n;i++){

				x=(float)(mCurrentR*Math.cos(angle*i));

				y=(float)(mCurrentR*Math.sin(angle*i));

				if(i==1){

					mPath.moveTo(x,y);

				}else{

					mPath.lineTo(x,y);

				}

			}

			mPath.close();//闭合路径

			canvas.drawPath(mPath,borderPaint);

		}

	}

	//画文字
	private void drawText(Canvas canvas) {

		Rect rect;
		float contentWidth, contentHeight;
		float content = num * r;

		for (int i = 1; i <= n; i++) {

			rect = new Rect();

			textPaint.getTextBounds(text[i - 1], 0, text[i - 1].length(), rect);

			//文字宽
			contentWidth = rect.width();

			//文字高

			contentHeight = rect.height();

			x = (float) (content * Math.cos(angle * i));

			y = (float) (content * Math.sin(angle * i));

			// Labels on the left are moved left by their width so they end at the tip, and labels
			// more than 25 px below the centre drop by their height.
			if (x < 0f) {
				x = x - contentWidth;
			}

			if (y > 25f){
				y = y + contentHeight;
			}

			// This pushes the label outward by 1/(num*textAlign) of its position, which is 1/25 by
			// default, so a tip at x=300 is drawn at x=312.
			canvas.drawText(text[i - 1], (x + x / num / textAlign), (y + y / num / textAlign), textPaint);

		}

	}

	private void initPaint() {

		// 外围边界
		borderPaint = new Paint();

		borderPaint.setAntiAlias(true);

		borderPaint.setStyle(Paint.Style.STROKE);

		borderPaint.setColor(Color.BLACK);

		borderPaint.setStrokeWidth(2f);

		// 文字画笔设置

		textPaint = new Paint();

		textPaint.setTextSize(40f);

		textPaint.setColor(Color.BLACK);

		textPaint.setAntiAlias(true);

		// 覆盖后色块的画笔设置

		areaPaint = new Paint();

		areaPaint.setStrokeWidth(2f);

		areaPaint.setColor(Color.rgb(102, 204, 178));

		areaPaint.setAntiAlias(true);//消除锯齿

		areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		progressPaint = new Paint();

		progressPaint.setTextSize(30f);

		progressPaint.setColor(Color.rgb(237, 148, 43));

		progressPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		initPaint();

		// The helpers compute vertices around (0,0); mWidth and mHeight stay zero until
		// onSizeChanged runs.
		canvas.translate(mWidth / 2, mHeight / 2);//平移画布

		drawPolygon(canvas);

		drawLine(canvas);

		drawText(canvas);

		drawArea(canvas);

		drawProgress(canvas);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;

		mHeight = h;

	}

}
