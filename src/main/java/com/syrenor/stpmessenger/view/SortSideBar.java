/*
 * A vertical index strip of 28 characters that sizes its slots from its own height, draws each
 * character centred in its slot, and maps touches to slots. onSizeChanged calls refreshUnitParams,
 * which sets the slot height, text size and rounded background; onDraw and touchIndex both rely on
 * those values. When a touch enters a new slot, the listener gets the slot index and character,
 * and the optional TextView shows the character. A translucent background shows while the finger
 * is down, and lifting or cancelling clears the selection and hides the TextView.
 */
package com.syrenor.stpmessenger.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SortSideBar extends View {
	private final String tag = "SortSideBar";

	/**
	 * Starts at 16 and is replaced by the fitted size once the view has a non-zero size.
	 */
	private float textSize = 16;
	private final int TEXT_DEFAULT_COLOR = 0xff4e4d53;
	private final int TEXT_SELECTED_COLOR = 0xffffffff;

	private final char[] DEFAULT_INDEX_LETTERS = new char[] { 'A', 'B', 'C',
			'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '#' };
	private char[] indexLetters = DEFAULT_INDEX_LETTERS;
	/**
	 * Pixel gap above each slot; one extra gap sits below the last slot.
	 */
	private final int DEFAULT_PERGAP = 4;
	private int perGap = DEFAULT_PERGAP;
	private TextPaint paint;
	private OnTouchIndexChangeLinstener linstener;
	private boolean drawBg = false;

	private final int BGCOLOR = 0x44000000;

	public SortSideBar(Context context) {
		this(context, null);
	}

	public SortSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SortSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new TextPaint();
		paint.setColor(TEXT_DEFAULT_COLOR);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		bg_rectf = new RectF();
	}

	public interface OnTouchIndexChangeLinstener {
		public void onTouchIndexChange(int index, String curLetter);
	}

	public void setLinstener(OnTouchIndexChangeLinstener linstener) {
		this.linstener = linstener;
	}

	/** 显示当前选中字母的提示框 */
	private TextView tv_table;

	public void setTable(TextView tv) {
		this.tv_table = tv;
	}

	private final int NON_SELECTED = -1;
	/**
	 * Drawn in the selected colour; reset to -1 on up or cancel.
	 */
	private int selectedIndex = NON_SELECTED;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshUnitParams();
	}

	/**
	 * Corner radius, reset to a third of the width in refreshUnitParams.
	 */
	private float r = 10;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawBg) {
			paint.setColor(BGCOLOR);
			canvas.drawRoundRect(bg_rectf, r, r, paint);
			// Restored so the characters are drawn in the default colour.
			paint.setColor(TEXT_DEFAULT_COLOR);
		}
		for (int i = 0; i < indexLetters.length; i++) {

			// Centres each character horizontally by its measured width.
			float startx = (getWidth() - paint
					.measureText(String.valueOf(indexLetters[i]))) / 2;
			if (i == selectedIndex) {
				paint.setColor(TEXT_SELECTED_COLOR);
				canvas.drawText(String.valueOf(indexLetters[i]), startx,
						(perGap + unit_textHeight) * (i + 1), paint);
				// Restored so the characters after the selected one are not drawn in white.
				paint.setColor(TEXT_DEFAULT_COLOR);
			} else {
				canvas.drawText(String.valueOf(indexLetters[i]), startx,
						(perGap + unit_textHeight) * (i + 1), paint);
			}
		}
	}

	private RectF bg_rectf;

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawBg = true;
			touchIndex(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchIndex(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touchIndex(x, y);
		// ACTION_UP falls through here after its last touchIndex call, so a normal release and a
		// cancel both end the same way.
		case MotionEvent.ACTION_CANCEL:
			drawBg = false;
			selectedIndex = NON_SELECTED;
			
			if (tv_table != null) {
				tv_table.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}
		invalidate();
		// Always claims the event, so the whole gesture, down to up or cancel, comes to this view.
		return true;
	}

	/** 每个单位的高度 */
	private float unit_textHeight;

	/**
	 * @param x
	 *            当前点击事件的x坐标
	 * @param y
	 *            当前点击事件的y坐标
	 */
	private void touchIndex(float x, float y) {
		for (int i = 0; i < indexLetters.length; i++) {
			// Slot i covers the open range from perGap*(i+1)+unit*i to (perGap+unit)*(i+1); a
			// touch in a gap or outside the strip matches no slot and leaves the selection
			// unchanged.
			if (y > (perGap * (i + 1) + unit_textHeight * i)
					&& y < (perGap + unit_textHeight) * (i + 1)) {
				// Dragging within the same slot sends no repeat callback.
				if (i != selectedIndex) {
					if (linstener != null)
						linstener.onTouchIndexChange(i,
								String.valueOf(indexLetters[i]));
					if (tv_table != null) {
						tv_table.setVisibility(View.VISIBLE);
						tv_table.setText(String.valueOf(indexLetters[i]));
					}
				}
				selectedIndex = i;
				break;
			}
		}
	}

	/**
	 * 刷新单位的尺寸和计算
	 * */
	private void refreshUnitParams() {
		// Before layout, the size is 0 and the earlier slot values are kept.
		if (getHeight() == 0 || getWidth() == 0)
			return;
		// Height left after the 29 gaps; with height 600 and perGap 4 that is 484, giving slots of
		// about 17.29 px.
		float avaH = getHeight() - (perGap * (indexLetters.length + 1));
		unit_textHeight = avaH / indexLetters.length;
		textSize = unit_textHeight;
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 除去字体上下的连接线
		float textHeight = fm.bottom - fm.ascent;
		// Shrinks the text in 0.2 steps until bottom minus ascent fits in one slot, or until the
		// size reaches 0 when the slot is too small for any text.
		while (textHeight > unit_textHeight && textSize > 0) {
			textSize = textSize - 0.2f;
			paint.setTextSize(textSize);
			fm = paint.getFontMetrics();
			textHeight = fm.bottom - fm.ascent;
		}
		bg_rectf.top = 0;
		bg_rectf.left = 0;
		bg_rectf.right = getWidth();
		bg_rectf.bottom = getHeight();
		// With a width of 30 the corner radius becomes 10.
		r = bg_rectf.width() / 3;
		Log.e(tag, "param unit_textHeight=" + unit_textHeight + " perGap="
				+ perGap + " PaintSize=" + textSize
				+ " at function : refreshUnitParams()");
	}

}
