package com.dallara.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动、双击放大/还原、单击和长按的手势。图片先按 fitCenter 摆放
 * （基础矩阵），手势只改变附加矩阵。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndDisplay();
				return true;
			}
		});

		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplay();
				// 已拖到左右边缘时，把横向滑动交还给父控件（如 ViewPager 翻页）
				RectF rect = getDisplayRect();
				ViewParent parent = mImageView.getParent();
				if (parent != null && rect != null && (rect.left >= 0 || rect.right <= mImageView.getWidth())) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				mImageView.post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// 放大后由自己处理拖动，未放大时父控件可以拦截
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	/** 图片或控件大小变化后重新计算基础矩阵，缩放还原 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 让图片不留多余空白：比控件小时居中，比控件大时不露出边缘外 */
	private void checkAndDisplay() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = mImageView.getWidth();
			int viewHeight = mImageView.getHeight();
			float dx = 0, dy = 0;
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** 双击时的缩放动画，每帧通过 SDK16.postOnAnimation 继续 */
	private class AnimatedZoom implements Runnable {
		private static final long DURATION = 200;
		private final float mFrom, mTo, mFocusX, mFocusY;
		private final long mStart = System.currentTimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) DURATION);
			float scale = mFrom + (mTo - mFrom) * t;
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndDisplay();
			if (t < 1f) {
				SDK16.postOnAnimation(mImageView, this);
			}
		}
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
