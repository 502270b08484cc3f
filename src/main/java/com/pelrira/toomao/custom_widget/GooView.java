/*
 * Draws a gooey-drag shape in fixed pixel coordinates: a red circle, a horizontal line, and a
 * filled path running from the circle's left edge point to the line, along it, and back to the
 * circle's right edge point through quadratic curves. Each frame derives the curve control point
 * from the line's midpoint and the circle centre. On finger release, a toast appears when the
 * release is within 40 pixels horizontally of the circle centre. Coordinates are not scaled to the
 * view size.
 */
package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrira.toomao.tools.ToastUtils;

/**
 * 橡皮粘性拖拽效果
 */
public class GooView extends View {
	
	/**
	 * Raw screen x of the last release, compared with the circle centre.
	 */
	float eventX ;
	float eventY ;
	//固定不动的小圆圆心位置
	private PointF mStickCenter = new PointF(540, 1500);
	//固定不动的小圆半径
	private float mStickRadius = 40;
	//固定不动的圆的两个端点
	private PointF[] mStickPoints = { new PointF(500, 1500), new PointF(580, 1500) };
	//贝塞尔曲线的绘制路径
	private Path mPath = null;
	//直线起点
	private PointF mDragStartPoint = new PointF(0, 100);
	//直线终点
	private PointF mDragEndPoint = new PointF(1080, 100);
	private PointF mLineMid = null;
	private PointF mControlPoint = null;
	//绘制图形的画笔
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context context; 
	
	
	public GooView(Context context) {
		this(context, null);
	}
	
	public GooView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	/**
	 * The paint colour is set once; the context is kept for the toast.
	 */
	public GooView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mPaint.setColor(Color.RED);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Recomputed every draw so the control point follows the line if its ends change.
		mLineMid = GeometryUtil.getMiddlePoint(mDragStartPoint, mDragEndPoint);
		//控制点
		mControlPoint = GeometryUtil.getPointByPercent(mLineMid, mStickCenter, 0.1f);
		
		// A new path each frame keeps segments from earlier draws out of the shape.
		mPath = new Path();
		
		canvas.drawCircle(mStickCenter.x, mStickCenter.y, mStickRadius, mPaint);
		canvas.drawLine(mDragStartPoint.x, mDragStartPoint.y, mDragEndPoint.x, mDragEndPoint.y, mPaint);
		// Traces (500,1500) to (0,100), straight to (1080,100), then back to (580,1500); the
		// default fill style closes the shape.
		mPath.moveTo(mStickPoints[0].x, mStickPoints[0].y);
		mPath.quadTo(mControlPoint.x, mControlPoint.y, mDragStartPoint.x, mDragStartPoint.y);
		mPath.lineTo(mDragEndPoint.x, mDragEndPoint.y);
		mPath.quadTo(mControlPoint.x, mControlPoint.y, mStickPoints[1].x, mStickPoints[1].y);
		//绘制贝塞尔曲线
		canvas.drawPath(mPath, mPaint);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw action without masking, so only a primary-pointer up matches.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			eventX = event.getRawX();
			// Raw x is a screen coordinate and the centre is in view coordinates, so they match
			// only when the view starts at the screen's left edge; a release at x=560 gives
			// |560-540|=20 and shows the toast.
			if (Math.abs(eventX- mStickCenter.x) < 40) {
				ToastUtils.showToast(context, "这时候要弹出");
			}
			break;
		}
		// Consuming every event, including the down, is what lets the view receive the later up.
		return true;
	}
}
