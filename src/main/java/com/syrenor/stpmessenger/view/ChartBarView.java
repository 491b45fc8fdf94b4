/*
 * Custom view that draws a histogram of scores in five ranges: grey grid lines, tick marks, range
 * labels, one blue bar per range scaled against the top y label, a rotated axis title and a
 * legend. On each draw, all positions come from a 7×7 grid over the current width and height;
 * callers set yDescribe and arrNum.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ChartBarView extends View {
	private final String[] xDescribe=new String[]{"<60","60~70","70~80","80~90",">=90"};
	public String[] yDescribe=new String[]{"0","1","2"};
	 /**
	  * Holds one count per xDescribe range, so it has five entries; yDescribe[2] is the axis
	  * maximum.
	  */
	 public int[] arrNum ={0,1,1,2,0};
	public  Paint paintLine;
	public Paint paintText ;
	private Paint paintBar ;
	int xSpace,ySpace;
	int barW;
	
	public ChartBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStyle(Style.FILL);
		paintLine.setColor(0xFF828080);//灰色的
		paintLine.setStrokeWidth(1);
		paintBar = new Paint();
		paintBar.setColor(0xFF0092DF);//蓝色的
		paintBar.setStyle(Style.FILL);
		paintText = new Paint();
		paintText.setStyle(Style.FILL);
		paintText.setColor(Color.BLACK);
		paintText.setFakeBoldText(true);
		paintText.setTextSize(18);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 700×700 view gives xSpace = ySpace = 100 and barW = 33; the plot spans x 100
		// to 600, with the baseline at y 500.
		xSpace=getWidth()/7;
		ySpace=getHeight()/7;
		barW=xSpace/3;
		canvas.drawColor(Color.WHITE);
		// Only rows 0 and 2 are drawn: the top line at ySpace is labelled yDescribe[2], and the
		// baseline at 5*ySpace is labelled yDescribe[0].
		for (int i = 0; i <3; i++) { //y轴
			if(i!=1){
			canvas.drawLine(xSpace, ySpace*(2*i+1), xSpace*6, ySpace*(2*i+1), paintLine);
			canvas.drawText(yDescribe[2-i],xSpace-20, ySpace*(2*i+1)+5, paintLine);
			}
		}
		for(int i=0;i<6;i++){//x 轴,6个点
			canvas.drawLine(xSpace*(i+1), ySpace*5, xSpace*(i+1), ySpace*5+10, paintLine);
		}
		for(int i=0;i<5;i++){//五个bar的数据
			canvas.drawText(xDescribe[i], xSpace*(i+1)+xSpace/3, ySpace*5+20, paintLine);
			// A zero maximum skips the bars, which avoids an integer division by zero; parseInt
			// throws if the label is not numeric.
			if(Integer.parseInt(yDescribe[2]) == 0){} //y的值不能为0
			else{
			// Bar height is 4*ySpace*count/max in integer math; with ySpace 100, max 2 and count
			// 1, the bar rises 200 px from the baseline to y 300.
			canvas.drawRect(xSpace*(i+1)+xSpace/3,ySpace*5-(ySpace*4*arrNum[i]/Integer.parseInt(yDescribe[2])), 
					xSpace*(i+1)+xSpace/3*2,ySpace*5, paintBar);//画bar图
			canvas.drawText(arrNum[i]+"", xSpace*(i+1)+xSpace/2, ySpace*5-(ySpace*4*arrNum[i]/Integer.parseInt(yDescribe[2]))-10, paintLine);//人数
			
			}
		}
		drawText(canvas, "人数", xSpace-30, getHeight()/2, paintLine,-90);
		canvas.drawText("人数", getWidth()/2, ySpace*7, paintText);//作画辅助
		canvas.drawRect(getWidth()/2-barW,ySpace*7-ySpace/3, getWidth()/2-5,ySpace*7+2, paintBar);//画bar图
			
		// Calling invalidate inside onDraw schedules another draw, so the view redraws
		// continuously.
		invalidate();
	}
	/*
	 * canvas 画布 degress:旋转角度  正向为顺时针
	 */
	void drawText(Canvas canvas, String text, float x, float y, Paint paint,
			float degress) {
		// The canvas is rotated about (x, y) and then rotated back, so drawing that follows is not
		// rotated; -90 makes the text read bottom to top.
		if (degress != 0.f)
			canvas.rotate(degress, x, y);
		canvas.drawText(text, x, y, paint);
		if (degress != 0.f)
			canvas.rotate(-degress, x, y);
	}
}
