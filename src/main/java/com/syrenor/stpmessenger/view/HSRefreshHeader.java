/*
 * Builds a pull-to-refresh list header from a layout: as the user pulls, its background image
 * stretches, the class labels fade out and the loading icon fades in. pull feeds each drag
 * distance through addHeigth, which clamps the background height between its measured size and a
 * maximum and grows the header's layout height by the same amount, then rescales the image and
 * updates alpha. ready starts the loading animation once the pull passes a threshold, and reset
 * ends it. All sizes come from the first global layout pass, so stretching depends on that pass
 * having run. The inner ClassTextView pages the class list into five label slots, and clicks are
 * forwarded to the OnRefreshListener.
 */
package com.syrenor.stpmessenger.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

import java.util.ArrayList;

/**
 * 刷新ListView时的Header
 * <p>
 * Pull-to-refresh list header with a stretchable background, a loading icon and up to five
 * class slots.
 */
public class HSRefreshHeader implements View.OnClickListener {

	/**
	 * 每弹一个高度所对应的透明度
	 */
	private final int alphaStep = 10;

	/**
	 * 最大可弹起高度
	 */
	private final int maxPullDis = 150;

	/**
	 * 可刷新时弹起的高度
	 */
	private final int readyPullDis = 100;
	private Context context;
	private RelativeLayout containter;

	/**
	 * 自定义的图片背景
	 */
	private ImageView iv_custom_bg;

	/**
	 * 刷新时的"loading"
	 */
	private ImageView iv_loading;

	/**
	 * 背景图片的原始高度
	 */
	private int cOriginalHeight;
	/**
	 * Width and height of the background view at the first layout. The width is the horizontal
	 * pivot for scaling, and the height is the lower bound for stretching.
	 */
	private int cOriginalWidth;
	private HSRefreshListView.OnRefreshListener listener;

	// 记录自定义背景最初的宽和高
	private int originalWidth;
	/**
	 * Pixel size of the bitmap currently shown as the custom background, used to compute its
	 * scale.
	 */
	private int originalHeight;

	// 记录背景图片当前的高度
	private int currentHeightBG;

	/**
	 * True from the start of the loading animation until reset. While it is true, setAlpha leaves
	 * the loading icon alone.
	 */
	private boolean isLoading = false;

	// onGlobalLayout第一次被调用，图片的原始宽度
	private boolean isFristOnGlobalLayout = true;

	// 最大高度
	private int maxHeight;

	// 可刷新的弹起高度
	private int readyDis;

	// 自定义背景对应的图片资源Id
	private int imgId;

	/**
	 * One matrix is reused for every rescale. Each call starts over with setTranslate, so earlier
	 * transforms don't build up.
	 */
	private Matrix matrix;

	private boolean useTextView = true;
	private boolean useNewMessage = true;
	private Button btn_newMessage;
	private ClassTextView classTv;
	private Button btn_camera;
	/**
	 * Measured header height captured at the first layout, or 0 before it.
	 */
	private int height;
	private TextView tv1, tv2, tv3, tv4, tv5, tvMore;
	/**
	 * Tag marking a label slot that holds no class.
	 */
	private final int NON = -1;

	/**
	 * @param useTextView header是否显示班级类型
	 */
	@SuppressLint("NewApi")
	public HSRefreshHeader(Context context, boolean useTextView) {
		this.context = context;
		this.useTextView = useTextView;
		LayoutInflater lif = LayoutInflater.from(context);
		this.matrix = new Matrix();
		containter = (RelativeLayout) lif.inflate(R.layout.clazz_list_header,
				null);
		// Inflating with a null parent leaves no layout params. addHeigth later casts these params
		// to AbsListView.LayoutParams and changes their height, so they are created here.
		if (containter.getLayoutParams() == null) {
			containter.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) context
							.getResources().getDimension(R.dimen.header_height)));
		}
		btn_newMessage = (Button) containter.findViewById(R.id.btn_newMessage);
		btn_newMessage.setOnClickListener(this);
		btn_camera = (Button) containter.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		containter.findViewById(R.id.circleImageView1).setOnClickListener(this);
		iv_custom_bg = (ImageView) containter
				.findViewById(R.id.header_custom_bg);
		iv_loading = (ImageView) containter
				.findViewById(R.id.header_iv_loading);
		iv_loading.setAlpha(0f);
		initTextView();
		classTv = classTv == null ? new ClassTextView() : classTv;
		// Every slot starts tagged NON, so the first more() call begins at class 0.
		classTv.initTextView(tv1, tv2, tv3, tv4, tv5);
		// 对iv_custom_bg这个View观察(header容器布局完毕后)
		ViewTreeObserver vto = iv_custom_bg.getViewTreeObserver();
		// The size of the background view is known only after layout, so the measurements are
		// taken in this listener.
		vto.addOnGlobalLayoutListener(new HSROnGlobalLayoutListener());
	}

	/**
	 * 控制是否使用NewMessage按钮
	 */
	public void useNewMessageBtn(boolean flag) {
		useNewMessage = flag;
		if (flag) {
			btn_newMessage.setVisibility(View.VISIBLE);
		} else {
			btn_newMessage.setVisibility(View.GONE);
		}
	}

	public void setNewMessage(int num) {
		if (useNewMessage) {
			if (num > 0) {
				btn_newMessage.setVisibility(View.VISIBLE);
				btn_newMessage.setText("有" + num + "条新消息");
			} else {
				btn_newMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the classes and shows the first page of up to five. The "more" label appears only
	 * when there are over five classes; a null list just hides it.
	 */
	public void setStarTextBean(ArrayList<StarTextBean> starTextBeans) {
		if (starTextBeans != null) {
			classTv.setClasses(starTextBeans);
			if (classTv.classes.size() > 5)
				tvMore.setVisibility(View.VISIBLE);
			else
				tvMore.setVisibility(View.GONE);
			classTv.more();
		} else
			tvMore.setVisibility(View.GONE);
	}

	private void initTextView() {
		tv1 = (TextView) containter.findViewById(R.id.tv_1);
		tv2 = (TextView) containter.findViewById(R.id.tv_2);
		tv3 = (TextView) containter.findViewById(R.id.tv_3);
		tv4 = (TextView) containter.findViewById(R.id.tv_4);
		tv5 = (TextView) containter.findViewById(R.id.tv_5);
		tvMore = (TextView) containter.findViewById(R.id.tv_more);

		if (useTextView) {
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv3.setOnClickListener(this);
			tv4.setOnClickListener(this);
			tv5.setOnClickListener(this);
			tvMore.setOnClickListener(this);
		} else {
			useTextView(false);
		}
	}

	public int getHeight() {
		return height;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void useTextView(boolean flag) {
		useTextView = flag;
		if (useTextView) {
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv5.setVisibility(View.VISIBLE);
			tvMore.setVisibility(View.VISIBLE);
		} else {
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			tv5.setVisibility(View.GONE);
			tvMore.setVisibility(View.GONE);
		}
	}

	/**
	 * When showing, only slots bound to a class, meaning their tag is not NON, become visible.
	 * Hiding uses INVISIBLE so the slots keep their space.
	 */
	private void showTextView(boolean flag) {
		if (useTextView && flag) {
			for (int i = 0; i < classTv.tvs.length; i++) {
				if ((Integer) classTv.tvs[i].getTag() != NON)
					classTv.tvs[i].setVisibility(View.VISIBLE);
			}
			if (classTv.classes != null && classTv.classes.size() > 5)
				tvMore.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < classTv.tvs.length; i++)
				classTv.tvs[i].setVisibility(View.INVISIBLE);
			tvMore.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 控制是否使用拍照按钮
	 */
	public void useCameraBtn(boolean flag) {
		if (flag) {
			btn_camera.setVisibility(View.VISIBLE);
		} else {
			btn_camera.setVisibility(View.GONE);
		}
	}

	public void setListener(HSRefreshListView.OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 传入一张bitmap当自定义背景
	 */
	public void replaceCustomBackground(Bitmap bitmap) {
		originalWidth = bitmap.getWidth();
		originalHeight = bitmap.getHeight();
		iv_custom_bg.setImageBitmap(bitmap);
		// Scales the bitmap so its height matches the view's original height, plus 0.2. For
		// example, a 300 px view with a 600 px bitmap gives a scale of 0.7. The bitmap is centered
		// horizontally and scaled about the top center. Before the first layout, cOriginalWidth
		// and cOriginalHeight are still 0.
		float scale = (1.0f * cOriginalHeight / originalHeight) + 0.2f;
		matrix.setTranslate((cOriginalWidth - originalWidth) / 2.0f, 0);
		matrix.postScale(scale, scale, cOriginalWidth / 2.0f, 0);
		iv_custom_bg.setImageMatrix(matrix);
	}

	/**
	 * 传入资源id，作为自定义背景
	 */
	public void replaceCustomBackground(Resources res, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		replaceCustomBackground(bitmap);
	}

	/**
	 * 传入资源id
	 * 
	 * @param id
	 *            自定义背景的图片资源Id，在首次布局后加载
	 */
	public void addCustomBackground(int id) {
		// The id is only read during the first layout pass, and 0 means no image is loaded.
		imgId = id;
	}

	/**
	 * 拉伸自定义背景
	 */
	private void requestCustomBg() {
		// Same transform as replaceCustomBackground but based on the current stretched height, so
		// the image grows with the pull. For example, 450 px over a 600 px bitmap gives a scale of
		// 0.95.
		float scale = (1.0f * currentHeightBG / originalHeight) + 0.2f;
		matrix.setTranslate((cOriginalWidth - originalWidth) / 2.0f, 0);
		matrix.postScale(scale, scale, cOriginalWidth / 2.0f, 0);
		iv_custom_bg.setImageMatrix(matrix);
	}

	/**
	 * 根据弹起高度设置透明度(0~1)
	 */
	@SuppressLint("NewApi")
	private void setAlpha() {
		float alpha = 1.0f;
		// Alpha drops by 0.1 for each full 10 px pulled beyond the original height, using integer
		// division. At 35 px, step is 3, so the labels get 0.7 and the loading icon 0.3. At 100 px
		// or more, the labels are fully transparent.
		int d = currentHeightBG - cOriginalHeight;
		if (d > 0) {
			int step = d / alphaStep;
			alpha = alpha - step / (alphaStep * 1f);
			if (alpha < 0) {
				alpha = 0;
			}
		}
		if (useTextView) {
			tv1.setAlpha(alpha);
			tv2.setAlpha(alpha);
			tv3.setAlpha(alpha);
			tv4.setAlpha(alpha);
			tv5.setAlpha(alpha);
			tvMore.setAlpha(alpha);
		}
		if (!isLoading) {
			iv_loading.setAlpha(1 - alpha);
		}
	}

	/**
	 * @param distanceY
	 *            增加高度
	 * @return 是否成功增加
	 */
	public boolean addHeigth(int distanceY) {
		boolean flag = true;
		// Refuses to grow when already at maxHeight and refuses to shrink when already at the
		// original height. Otherwise it clamps the new height, rewrites distanceY as the change
		// actually applied and adds that to the header height. For example, at 280 with a max of
		// 300, a pull of 50 is cut to 20.
		if ((distanceY <= 0 || currentHeightBG != maxHeight)
				&& (distanceY >= 0 || currentHeightBG != cOriginalHeight)) {
			int tmpH = currentHeightBG;
			currentHeightBG += distanceY;
			if (currentHeightBG > maxHeight) {
				currentHeightBG = maxHeight;
				distanceY = maxHeight - tmpH;
			} else if (currentHeightBG < cOriginalHeight) {
				currentHeightBG = cOriginalHeight;
				distanceY = currentHeightBG - tmpH;
			}
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) containter
					.getLayoutParams();
			lp.height += distanceY;
			containter.requestLayout();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 弹性拉伸
	 */
	@SuppressLint("NewApi")
	public void pull(int distanceY) {
		// The image and alpha are updated only when the height changed.
		if (addHeigth(distanceY)) {
			requestCustomBg();
			setAlpha();
		}
	}

	/**
	 * 准备就绪
	 */
	public boolean ready() {
		boolean isRefresh = false;
		// Triggers only when the pull is strictly past readyDis and no load is running.
		// startRefreshAni sets isLoading, so a second call returns false.
		if (!isLoading && currentHeightBG > readyDis) {
			startRefreshAni();
			isRefresh = true;
		}
		return isRefresh;
	}

	/**
	 * 开始刷新动画
	 */
	public void doRefreshAni() {
		isLoading = true;
		startRefreshAni();
	}

	/**
	 * 开始刷新动画
	 */
	@SuppressLint("NewApi")
	private void startRefreshAni() {
		// The loading_clazz drawable is cast to AnimationDrawable, so that resource has to be a
		// frame animation.
		iv_loading.setAlpha(1f);
		iv_loading.setImageResource(R.drawable.loading_clazz);
		showTextView(false);
		AnimationDrawable ani = (AnimationDrawable) iv_loading.getDrawable();
		ani.start();
		isLoading = true;
	}

	/**
	 * 刷新完毕
	 */
	@SuppressLint("NewApi")
	public void reset() {
		// Stops and removes the animation, brings back the bound class slots and hides the icon
		// again, leaving the header ready for the next pull.
		AnimationDrawable ani = (AnimationDrawable) iv_loading.getDrawable();
		if (ani != null) {
			ani.stop();
		}
		iv_loading.setImageDrawable(null);
		if (useTextView) {
			showTextView(true);
		}
		iv_loading.setAlpha(0f);
		isLoading = false;
	}

	public View getView() {
		return containter;
	}

	private class HSROnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// This listener runs after every layout, so the flag limits the capture to the first
			// pass. For example, a background height of 300 gives maxHeight 450 and readyDis 400.
			if (isFristOnGlobalLayout) {
				cOriginalWidth = iv_custom_bg.getWidth();
				cOriginalHeight = iv_custom_bg.getHeight();
				currentHeightBG = cOriginalHeight;
				maxHeight = cOriginalHeight + maxPullDis;
				readyDis = cOriginalHeight + readyPullDis;
				height = containter.getMeasuredHeight();
				if (imgId != 0) {
					replaceCustomBackground(iv_custom_bg.getResources(), imgId);
				}
				isFristOnGlobalLayout = false;
			}
		}

	}

	/**
	 * 班级/课程显示管理类
	 */
	private class ClassTextView {
		/**
		 * Each slot's tag holds the index in classes of the class it shows, or NON if it holds
		 * none.
		 */
		private TextView[] tvs;
		/**
		 * Index in classes of the highlighted class, or -1 until more() or a click selects one.
		 * getCurrentClass and changeTextViewOnClick need it to be set.
		 */
		private int prevSelectedClassIndex = -1;
		private ArrayList<StarTextBean> classes;

		/**
		 * 初始化控件
		 * 
		 * @param tvs
		 */
		public void initTextView(TextView... tvs) {
			this.tvs = new TextView[tvs.length];
			for (int i = 0; i < this.tvs.length; i++) {
				this.tvs[i] = tvs[i];
				this.tvs[i].setTag(NON);
			}
		}

		public void setClasses(ArrayList<StarTextBean> classes) {
			// Keeps its own list, refilled on each call, so later changes to the caller's list
			// don't alter what the slots show.
			if (this.classes == null)
				this.classes = new ArrayList<StarTextBean>();
			this.classes.clear();
			this.classes.addAll(classes);
		}

		/**
		 * 展示更多班级/课程，最多显示5个
		 */
		public void more() {
			// The next page starts after the index in the last slot's tag and wraps to 0 past the
			// end. With 7 classes, the first call shows 0 to 4. The second reads tag 4 and shows 5
			// and 6, hiding slots 2 to 4. The third reads NON, which becomes index 0, and starts
			// over.
			int firstIndex = NON;
			for (int i = tvs.length - 1; i >= 0; i--) {
				firstIndex = (Integer) tvs[tvs.length - 1].getTag();
				if (firstIndex != NON)
					break;
			}
			firstIndex += 1;
			if (firstIndex >= classes.size())
				firstIndex = 0;
			int i = firstIndex;
			int last = -1;
			while (i < classes.size() && i < firstIndex + 5) {
				// Pages begin at multiples of five, so i % 5 puts a page's first class in slot 0.
				tvs[i % 5].setTag(i);
				tvs[i % 5].setVisibility(View.VISIBLE);
				if (i == firstIndex) {// 选中第一个Textview
					if (classes.get(i).hadStar) {
						setTextView_Star(tvs[i % 5], classes.get(i).text, true);
					} else {
						setTextView_NoStar(tvs[i % 5], classes.get(i).text,
								true);
					}
					prevSelectedClassIndex = i;
				} else {
					if (classes.get(i).hadStar) {
						setTextView_Star(tvs[i % 5], classes.get(i).text, false);
					} else {
						setTextView_NoStar(tvs[i % 5], classes.get(i).text,
								false);
					}
				}
				last = i % 5;
				i++;
			}

			// The page ended before the fifth slot (or no class was shown), so the remaining slots
			// are unbound and hidden.
			if (last < 4) {
				last += 1;
				while (last < tvs.length) {
					tvs[last].setTag(NON);
					tvs[last].setVisibility(View.INVISIBLE);
					last++;
				}
			}
		}

		/**
		 * 获取当前选定的班级/课程
		 */
		private StarTextBean getCurrentClass() {
			return classes.get(prevSelectedClassIndex);
		}

		/**
		 * 重新设置被点击的班级/课程
		 * 
		 * @param id
		 */
		private void changeTextViewOnClick(int id) {
			// 将原先选中的班级恢复为未选中样式
			if (classes.get(prevSelectedClassIndex).hadStar) {
				setTextView_Star(tvs[prevSelectedClassIndex % 5],
						classes.get(prevSelectedClassIndex).text, false);
			} else {
				setTextView_NoStar(tvs[prevSelectedClassIndex % 5],
						classes.get(prevSelectedClassIndex).text, false);
			}
			int index = -1;
			switch (id) {
			case R.id.tv_1:
				index = 0;
				break;
			case R.id.tv_2:
				index = 1;
				break;
			case R.id.tv_3:
				index = 2;
				break;
			case R.id.tv_4:
				index = 3;
				break;
			case R.id.tv_5:
				index = 4;
				break;
			default:
				break;
			}
			if (index != -1) {
				if (classes.get((Integer) tvs[index].getTag()).hadStar) {
					setTextView_Star(tvs[index], classes
							.get((Integer) tvs[index].getTag()).text, true);
				} else {
					setTextView_NoStar(tvs[index], classes
							.get((Integer) tvs[index].getTag()).text, true);
				}
				prevSelectedClassIndex = (Integer) tvs[index].getTag();
			}
		}

		private void setTextView_NoStar(TextView v, String text, boolean bool) {
			int color = bool ? 0xff863A2B : 0xffffffff;
			v.setTextColor(color);
			v.setText(text);
		}

		private void setTextView_Star(final TextView v, String text,
				boolean bool) {
			int id = bool ? R.drawable.clazz_star_selected
					: R.drawable.clazz_star_default;
			int color = bool ? 0xff863A2B : 0xffffffff;

			// The star drawable's resource id goes into the img src. The ImageGetter parses it
			// back, loads the drawable at its intrinsic size, and the class text is appended after
			// the star. bool picks the selected drawable and text color.
			String imgHtml = "<img src='" + id + "'/>";
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = Integer.parseInt(source);
					Drawable d = v.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					return d;
				}
			};
			CharSequence charSequence = Html.fromHtml(imgHtml, imgGetter, null);
			v.setTextColor(color);
			v.setText(charSequence);
			v.append(text);
		}
	}

	public StarTextBean getCurrentSelected() {
		return classTv.getCurrentClass();
	}

	@Override
	public void onClick(View v) {
		// A slot click moves the selection; "more" shows the next page and selects its first
		// class. Both start the loading animation and report the current class. The three buttons
		// are passed straight to onClickBtn.
		switch (v.getId()) {
		case R.id.tv_1:
		case R.id.tv_2:
		case R.id.tv_3:
		case R.id.tv_4:
		case R.id.tv_5:
			classTv.changeTextViewOnClick(v.getId());
			startRefreshAni();
			if (this.listener != null)
				this.listener.onClickClass(classTv.getCurrentClass());
			break;

		case R.id.tv_more:
			classTv.more();
			startRefreshAni();
			if (this.listener != null)
				this.listener.onClickClass(classTv.getCurrentClass());
			break;
		case R.id.btn_camera:
		case R.id.btn_newMessage:
		case R.id.circleImageView1:
			if (this.listener != null)
				this.listener.onClickBtn(v);
			break;
		}
	}

}
