/*
 * Draws a three-slice pie chart centered in the view from the percentages in arrPer, filling each
 * slice with the color at the same index. Each slice is labeled with the matching arrDes prefix
 * and its percentage near the middle of its arc. Slices start at angle 0 and follow one another,
 * so they close the circle only when the values sum to 100.
 */
package com.syrenor.stpmessenger.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ChartPieView extends View {
	public float[] arrPer = {100,0,0};
	private final String[] arrDes={ "未交：", "按时提交：", "补交：" };
	private final int[] arrColorRgb = {0xff9FDD00, 0xff0092DF, 0xffF6C34A};
	public Paint PaintLabel = new Paint();
	public float moveX;
	public float moveY;

	public ChartPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		PaintLabel.setColor(0xff000000);
		PaintLabel.setTextSize(10);
		moveX = 70;
		moveY = 20;
	}

	@SuppressLint("DrawAllocation") @Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xffffffff);
		int cir_x = this.getWidth() / 2;
		int cir_y = this.getHeight() / 2;
		// The radius depends on the height alone, and the division is done on ints first, so a
		// height of 100 gives a radius of 33.
		float radius = this.getHeight() / 3;
		RectF arcRF0 = new RectF(cir_x - radius, cir_y - radius, cir_x + radius,cir_y + radius);
		Paint PaintArc = new Paint();
		PaintArc.setAntiAlias(true); // 设置画笔的抗锯齿效果。
		PaintArc.setStyle(Paint.Style.FILL);
		ChartPieCalc xcalc = new ChartPieCalc();
		float CurrPer = 0; // 当前进度
		for (int i = 0; i < arrPer.length; i++) 
		{
			// Turns a percentage into sweep degrees rounded to two decimals. For example, 25 gives
			// 90, and 33.333 gives 119.9988, which rounds to 120.0.
			float Percentage = 360 * (arrPer[i] / 100);
			Percentage = Math.round(Percentage * 100) / (float) 100; // 保留两位精度
			PaintArc.setColor(this.arrColorRgb[i]);
			canvas.drawArc(arcRF0, CurrPer, Percentage, true, PaintArc);// 画弧，第一个参数是RectF：给定了弧的轮廓
			// The label anchor is the point on the circle at the slice's mid-angle, read back
			// through getPosX and getPosY.
			xcalc.CalcArcEndPointXY(cir_x, cir_y, radius, CurrPer + Percentage/ 2);
			
			float textX,textY;
			// Labels left of the center are shifted left by moveX so the text runs away from the
			// pie, and right-side labels start 10 px out. Labels above the center move 10 px up,
			// and those below move moveY down.
			if( xcalc.getPosX() < cir_x ) { //计算文字显示位置
				textX = xcalc.getPosX()-moveX;
			}
			else {
				textX = xcalc.getPosX() +10;
			}
			if( xcalc.getPosY() < cir_y ) {
				textY = xcalc.getPosY()-10;
			}
			else {
				textY = xcalc.getPosY()+moveY;
			}
			// When slices 1 and 2 are both 0 they share one angle, so their labels would fall on
			// one point. These branches move one of the labels up or down by moveY.
			if(arrPer[1]==arrPer[2] && arrPer[2] == 0 && i == 1){
				canvas.drawText(arrDes[i]+Float.toString(arrPer[i])+"%", textX, textY-moveY, this.PaintLabel);
			}
			else if(Math.abs(arrPer[0]-arrPer[2])<3 && arrPer[2] == 0 && i == 0){
				canvas.drawText(arrDes[i]+Float.toString(arrPer[i])+"%", textX, textY-moveY, this.PaintLabel);
			}			
			else if(Math.abs(arrPer[1]-arrPer[2])<3 && arrPer[1] == 0 && i == 2){
				canvas.drawText(arrDes[i]+Float.toString(arrPer[i])+"%", textX, textY+moveY, this.PaintLabel);
			}	
			else{
				canvas.drawText(arrDes[i]+Float.toString(arrPer[i])+"%", textX, textY, this.PaintLabel);
			}
			CurrPer += Percentage; // 当前进度+已经画过的区域
			invalidate();
		}
	}
}
