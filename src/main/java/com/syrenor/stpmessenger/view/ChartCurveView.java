/*
 * Custom view that plots two ten-point score series, personal and class average, as lines over a
 * 0–100 grid, with a legend and a popup shown on tap. The constructor sets up the paints, two
 * reusable paths and the inflated popup layout. onDraw recomputes spaceX and spaceY from the
 * current size and rebuilds both paths on every pass. onTouchEvent uses the spaceX stored by the
 * last draw to map a tap to a data index, then fills the popup from pointsTitle, pointsPersonal
 * and pointsAverage at that index. That shared index means the three arrays must stay the same
 * length.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

public class ChartCurveView extends View {
	private final String[] yDescribe=new String[]{"100","75","50","25","0"};
	// 折线颜色.(个人)
	public Paint paintPersonal;
	// 折线颜色.(班级)
	public Paint paintAverage = new Paint();
	//个人 点
	public Paint paintPersonalPoint;  
	public Paint paintAveragePoint;
	/**
	 * Scores use a 0–100 scale, where 25 points equal one grid row.
	 */
	public int[] pointsAverage = { 90, 75, 95, 50, 88, 100, 75,92,25,80 };
	public int[] pointsPersonal = { 80, 86, 85, 97, 98, 100,  95,  72,  83,  60 };
	public String[] pointsTitle = {"11","11","11","11","11","11","11","11","11","11"} ;
	public Paint paintText; // 作画辅助      
	public Paint textPaintX;   
	public Paint textPaintY;   
	public Paint paintXY;   
	Path pathAverage , pathPersonal;   
	/**
	 * Set in onDraw and read by onTouchEvent; they are 0 until the first draw.
	 */
	private float spaceX,spaceY;   
	
	private LayoutInflater inflater= null; 
	private TextView title,personal,average;
	private View view;
	private PopupWindow window ;

	public ChartCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 曲线的画笔初始化
		paintAverage.setStyle(Style.STROKE); 
		paintAverage.setAntiAlias(true);
		paintAverage.setStrokeWidth(2);// 粗体  
		paintAverage.setColor(0xFF434348); // 班级 深灰色
		paintAverage.setPathEffect(null);
		// 班级 点的画笔初始化
		paintAveragePoint = new Paint();
		// Paint.set copies every setting of paintAverage; only the style changes to fill, so the
		// markers share its colour and antialiasing.
		paintAveragePoint.set(paintAverage);
		paintAveragePoint.setStyle(Style.FILL);
		
		paintPersonal = new Paint();
		// Copies the stroke settings of the class line and changes only the colour.
		paintPersonal.set(paintAverage);
		paintPersonal.setColor(0xFF7CB5EC); //个人 蓝色
		// 画曲线的交叉点的画笔初始化
		paintPersonalPoint = new Paint();
		paintPersonalPoint.set(paintPersonal);
		paintPersonalPoint.setStyle(Style.FILL);
		
		paintXY = new Paint();
		paintXY.setStyle(Style.FILL); 
		paintXY.setStrokeWidth(1);// 粗体     
		paintXY.setColor(0xFFCBC9CB); //灰色
		paintXY.setPathEffect(null);
		// y坐标文字初始化
		textPaintY = new Paint();
		textPaintY.setStyle(Style.FILL);
		textPaintY.setTextAlign(Align.RIGHT);
		textPaintY.setColor(Color.BLACK);
		textPaintY.setTextSize(10);
		// x坐标文字初始化
		textPaintX = new Paint();
		// Copies the y-label paint, then centres the text.
		textPaintX.set(textPaintY);
		textPaintX.setTextAlign(Align.CENTER);
		// 作画辅助
		paintText = new Paint();
		paintText.setStyle(Style.FILL);
		paintText.setTextSize(15);
		paintText.setColor(Color.BLACK);
		paintText.setAntiAlias(true);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
		
		pathAverage = new Path(); 
		pathPersonal = new Path(); 
		
		//popup窗口提示
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.pop_mission_curve_detail, null);
		// The text views stay null in the layout editor preview, because the lookups are skipped
		// there.
		if(!isInEditMode()){
			title=(TextView)view.findViewById(R.id.tv_show_title);
			personal=(TextView)view.findViewById(R.id.tv_show_personal);
			average=(TextView)view.findViewById(R.id.tv_show_average);
		}
		// The popup is created without focus and is closed by touches outside it.
		window=new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		window.setOutsideTouchable(true);
	}

	@Override   
	protected void onDraw(Canvas canvas) {   
		super.onDraw(canvas);   
		// Paths are reset on every draw so that points from earlier frames do not pile up.
		pathAverage.reset();  
		pathPersonal.reset(); 
		canvas.drawColor(Color.WHITE);//画界面
		// The width is split into 12 columns: column 0 holds the labels, and the plot runs from
		// spaceX to 11*spaceX. The height is split into yDescribe.length + 1 = 6 rows, with "100"
		// on row 1 and "0" on row 5.
		spaceX = getWidth() / 12.0f;   
		spaceY = getHeight() / (float)(yDescribe.length + 1);   
		for (int i = 0; i < yDescribe.length; i++) {  
			float temp = i;   
			canvas.drawText(yDescribe[i], spaceX*2/3, spaceY * (temp + 1), textPaintY);   
			canvas.drawLine(spaceX, (temp + 1) * spaceY, spaceX * 11, (temp + 1) * spaceY, paintXY);   
		}   
		// Draws 11 ticks on column edges below the baseline; the 10 index labels are centred
		// between them.
		for (int i = 1; i <= 11; i++) {   
			canvas.drawLine(spaceX * i, getHeight() - spaceY, spaceX * i, getHeight() - spaceY * 3/4, paintXY);   
		}   
		for (int i = 1; i < 11; i++) {   
			canvas.drawText(i + "", spaceX * i + spaceX / 2, getHeight() - spaceY * 3/4, textPaintX);   
		}   
		// 班级 折线   
		float y = getHeight() - (spaceY + pointsAverage[0] * spaceY / 25);   
		pathAverage.moveTo(spaceX * 1 + spaceX / 2, y);   
		// Class points are 6 px squares; personal points are circles of radius 4.
		canvas.drawRect(spaceX * 1 + spaceX / 2-3, y-3,spaceX * 1 + spaceX / 2+3, y+3, paintAveragePoint);//定点画
		for (int i = 1; i < pointsAverage.length; i++) {   
			// Point i sits at spaceX*(i+1.5), the centre of column i+1; with spaceX 100, point 0
			// is at x 150 and point 9 at x 1050.
			float x = spaceX * i + spaceX * 3 / 2;   
			y = getHeight() - (spaceY + pointsAverage[i] * spaceY / 25);   
			pathAverage.lineTo(x, y);   
			canvas.drawRect(x-3, y-3,x+3, y+3, paintAveragePoint);//定点画
		}   
		canvas.drawPath(pathAverage, paintAverage);   
		
		// 个人 折线   
		y = getHeight() - (spaceY + pointsPersonal[0] * spaceY / 25);   
		pathPersonal.moveTo(spaceX * 1 + spaceX / 2, y);   
		canvas.drawCircle(spaceX * 1 + spaceX / 2, y, 4, paintPersonalPoint);   
		for (int i = 1; i < pointsPersonal.length; i++) {   
			float x = spaceX * i + spaceX * 3 / 2;   
			y = getHeight() - (spaceY + pointsPersonal[i] * spaceY / 25);   
			pathPersonal.lineTo(x, y);   
			canvas.drawCircle(x, y, 4, paintPersonalPoint);   
		}   
		canvas.drawPath(pathPersonal, paintPersonal);   
		
		// 作画辅助   
		canvas.drawLine(getWidth() / 4, getHeight() - 10, getWidth() / 4+ spaceX-5, getHeight() - 10, paintPersonal);   
		canvas.drawCircle(getWidth() / 4+(spaceX-5)/2, getHeight() - 10, 4, paintPersonalPoint);   
		canvas.drawText("个人得分", getWidth() / 4 + spaceX, getHeight() - 5, paintText);   
		canvas.drawLine(getWidth() / 2, getHeight() - 10, getWidth() / 2+ spaceX-5, getHeight() - 10, paintAverage);   
		canvas.drawRect(getWidth() / 2+(spaceX-5)/2-3,getHeight() - 10-3, getWidth() / 2+(spaceX-5)/2+3,getHeight() - 10+3, paintAveragePoint);   
		canvas.drawText("班级平均分", getWidth() / 2 + spaceX, getHeight() - 5, paintText);   
	}   

	@Override  
    public boolean onTouchEvent(MotionEvent event) {   
		float x = event.getX();   
		float y = event.getY();  
		switch (event.getAction()) {   
		case MotionEvent.ACTION_DOWN:
			// Taps in the label column or the last column only close the popup.
			if(x<=spaceX || x>=getWidth()-spaceX){//超出点击范围:点击到轴上
				if(window.isShowing()) window.dismiss();
				break;
			}else{
				// The column number minus one gives the index: with spaceX 100, x = 250 is column
				// 2, so index 1, the point drawn at 250. Taps strictly inside the plot give
				// indices 0 to 9.
				int cur = (int) (x/spaceX)-1;//重新定位title的位置
				title.setText(pointsTitle[cur]);
				personal.setText("个人得分:"+pointsPersonal[cur]);
				average.setText("平均得分:"+pointsAverage[cur]);
				// Closing the popup first lets it reopen at the new tap, at the tap x and 100 px
				// below the tap y.
				if(window.isShowing()) window.dismiss();
				window.showAtLocation(this,Gravity.NO_GRAVITY, (int)x, (int)y+100);
			}
			
			
		// ACTION_DOWN has no break, so it falls into these cases, which only break.
		case MotionEvent.ACTION_MOVE:   
		case MotionEvent.ACTION_UP:   
			  break;   
		}   
		// Returns true for every event, so the view keeps getting the rest of the gesture.
		return true;   
	}  
}
