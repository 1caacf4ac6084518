/*
 * Draws a background bitmap scaled into the view through mMatrix, then overlays edit areas whose
 * centers and sizes are given in the background's original coordinates. Text areas get auto-sized,
 * centered text, picture areas get a stretched image, and empty areas get an add icon. setData
 * supplies the areas and the background path, and onDraw loads and fits the background on first
 * draw. A tap selects the area under the finger into mClickedModel and calls the listener, so
 * setText, setForeBmp and the getters need a prior tap. saveBmp repeats the drawing at the
 * bitmap's own scale and writes a jpg.
 */
package com.dallara.diy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.diy.entity.DiyEditAreaModel;
import com.dallara.image.ImageLoader;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FontUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DiyView extends View {

    /**
     * Area hit by the last tap; setText, setForeBmp and the getters dereference it, and setData
     * clears it.
     */
    private DiyEditAreaModel mClickedModel;
    /**
     * Down position decides whether an up counts as a tap; last position gives the per-move drag
     * delta.
     */
    private float mDownX, mDownY, mLastX, mLastY;
    private List<DiyEditAreaModel> mEditList;
    /**
     * Size in which model centers and sizes are expressed; refreshEditArea divides by it to reach
     * bitmap pixels.
     */
    private float mBgOriginWidth, mBgOriginHeight;
    private Bitmap mBgBmp, mAddBmp;
    private String mBgPath;
    /**
     * Scale and offset of the background on screen, mirrored in mMatrix and reused by
     * refreshEditArea so areas track the image.
     */
    private float mTotalRatio, mTranslateX, mTranslateY;
    /**
     * True for fit-inside mode; false for crop mode, the only mode in which dragging pans.
     */
    private boolean mZoomIn = true;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch rect recomputed per area by refreshEditArea and then read by ensureStaticLayout,
     * drawTips and the draw calls.
     */
    private final Rect mForeRect = new Rect();
    private OnDiyListener mListener;
    private StaticLayout mStaticLayout;
    /**
     * Line count left by ensureFontSize2, used to center the text block vertically.
     */
    private int mLines;

    public DiyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Icon drawn centered in areas that have no content yet.
        mAddBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.care_jia)).getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Loaded lazily, so setData must have supplied mEditList before the first draw that finds
        // a bitmap. A newly loaded background is fitted to the view.
        if (mBgBmp == null) {
            mBgBmp = ImageLoader.getInstance().loadImage2(mBgPath, "diy");
            zoomInside();
        }
        if (mBgBmp != null) {

            canvas.drawBitmap(mBgBmp, mMatrix, mPaint);
            for (DiyEditAreaModel model : mEditList) {
                // Puts this area's screen rect into mForeRect before any drawing for it.
                refreshEditArea(model, mTotalRatio, mTranslateX, mTranslateY);
                // Edit type "0" is a text area; any other type is treated as a picture area.
                if (model.getEditType().equals("0")) {
                    if (!TextUtils.isEmpty(model.getLetter())) {
                        mPaint.setColor(getResources().getColor(R.color.black));
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setTypeface(FontUtil.getTypeFace(model.getLetterFont()));
                        ensureStaticLayout(model.getLetter());
                        canvas.save();
                        // Shifts the block so its height of lines × size × 1.2 is centered; rect
                        // 200 high, 3 lines at 40 gives 144, so offset 100 − 72 = 28.
                        canvas.translate(mForeRect.left, mForeRect.top + (int)((mForeRect.bottom-mForeRect.top)/2.0f - (double)mLines * mPaint.getTextSize() * 1.2 / 2.0));
                        mStaticLayout.draw(canvas);
                        canvas.restore();
                    } else {
                        drawTips(canvas);
                    }
                } else {
                    if (TextUtils.isEmpty(model.getPicUrl())) {
                        drawTips(canvas);
                    } else {
                        // The foreground is loaded once and cached on the model; setData and
                        // setForeBmp clear the cache.
                        if (model.getForeBmp() == null)
                            model.setForeBmp(ImageLoader.getInstance().loadImage2(model.getPicUrl(), model.getPicType()));
                        if (model.getForeBmp() != null) {
                            // A null source rect draws the whole bitmap, stretched into the area
                            // without keeping its aspect.
                            canvas.drawBitmap(model.getForeBmp(), null, mForeRect, mPaint);
                        }
                    }
                }
            }

        }
    }

    /**
     * Resets zoom mode, selection and background, and drops cached foregrounds of the old list
     * before swapping in the new one; loading happens in the next onDraw.
     */
    public void setData(float width, float height, String path, List<DiyEditAreaModel> list) {
        mZoomIn = true;
        mClickedModel = null;
        mBgBmp = null;
        if (mEditList != null) {
            for (DiyEditAreaModel model : mEditList) {
                model.setForeBmp(null);
            }
        }
        mBgOriginWidth = width;
        mBgOriginHeight = height;
        mBgPath = path;
        mEditList = list;
        invalidate();
    }

    public void refreshBmpPath(String oldpath, String newpath) {
        // A path that is not the background is treated as a picture area's URL; only the first
        // matching picture area is updated.
        if (!mBgPath.equals(oldpath)) {
            for (DiyEditAreaModel model : mEditList) {
                if (model.getEditType() != null && model.getPicUrl() != null && model.getEditType().equals("1") && model.getPicUrl().equals(oldpath)) {
                    model.setPicUrl(newpath);
                    break;
                }
            }
        } else {
            // The background is reloaded at once and refitted rather than waiting for onDraw.
            mBgPath = newpath;
            mBgBmp = ImageLoader.getInstance().loadImage2(mBgPath, "diy");
            zoomInside();
        }
    }

    public void setText(String text, int font) {
        // Redraws only when the text or font actually changes.
        if (!TextUtils.equals(mClickedModel.getLetter(), text) || font != mClickedModel.getLetterFont()) {
            mClickedModel.setLetter(text);
            mClickedModel.setLetterFont(font);
            invalidate();
        }
    }

    private void ensureStaticLayout(String text) {
        // First guess gives each character a square cell: a 300×100 rect with 12 chars yields
        // 30000 / 12 = 2500, so size 50.
        double tempSize = 1.0 * (mForeRect.right - mForeRect.left) * (mForeRect.bottom - mForeRect.top) / text.length();
        int fontSize = (int)Math.sqrt(tempSize);
        if (fontSize > mForeRect.bottom - mForeRect.top)
            fontSize = mForeRect.bottom - mForeRect.top;
        // coarse shrink in steps of 5, then refine in steps of 1 from slightly above the result
        ensureFontSize(text, mPaint, mForeRect, fontSize);
        // Starts 5 above the coarse result to undo its last step and search down by 1; this pass
        // also sets mLines.
        ensureFontSize2(text, mPaint, mForeRect, (int) mPaint.getTextSize() + 5);
        // Layout width equals the area width, lines centered, with no extra spacing.
        mStaticLayout = new StaticLayout(text, mPaint, mForeRect.right - mForeRect.left, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }

    /**
     * Recursive: lays the text out with breakText per '\n' paragraph. Any overflow of lines × 1.2
     * × size past the rect height retries 5 smaller, never below 1; at 1 the size is kept. Leaves
     * the accepted size on the paint.
     */
    private void ensureFontSize(String text, Paint paint, Rect rect, int fontSize) {
        paint.setTextSize(fontSize);
        int from = 0;
        int length = text.length();
        int line = 0;
        while (from < length) {
            line++;
            if (1.2 * line * fontSize > rect.bottom - rect.top) {
                if (fontSize > 1)
                    ensureFontSize(text, paint, rect, fontSize - 5 > 0 ? fontSize - 5 : 1);
                break;
            } else {
                // Each '\n' paragraph is consumed in pieces; breakText returns how many chars fit
                // the rect width from from.
                int nextEnterIndex = text.indexOf("\n", from);
                if (nextEnterIndex == -1)
                    nextEnterIndex = length;
                int lineLength = paint.breakText(text, from, nextEnterIndex, true, rect.right - rect.left, null);
                from += lineLength;
                // Skips the newline itself so the next paragraph starts after it.
                if (nextEnterIndex != length)
                    from++;
            }
        }
    }

    /**
     * Same fitting loop as ensureFontSize but steps down by 1 and counts lines into mLines; after
     * a retry the deepest call's count is what remains.
     */
    private void ensureFontSize2(String text, Paint paint, Rect rect, int fontSize) {
        paint.setTextSize(fontSize);
        int from = 0;
        int length = text.length();
        mLines = 0;
        while (from < length) {
            mLines++;
            if (1.2 * mLines * fontSize > rect.bottom - rect.top) {
                if (fontSize > 1)
                    ensureFontSize2(text, paint, rect, fontSize - 1);
                break;
            } else {
                int nextEnterIndex = text.indexOf("\n", from);
                if (nextEnterIndex == -1)
                    nextEnterIndex = length;
                int lineLength = paint.breakText(text, from, nextEnterIndex, true, rect.right - rect.left, null);
                from += lineLength;
                if (nextEnterIndex != length)
                    from++;
            }
        }
    }

    /**
     * Local files load at once and are graded: quality "1" when the bitmap is at least 80% of the
     * area width, e.g. ≥ 400 px for a 500 wide area, else (also when the file does not load) "0".
     * http paths are left for onDraw to load.
     */
    public void setForeBmp(String newpath) {
        mClickedModel.setPicUrl(newpath);
        // Clearing the cache first lets onDraw fetch an http path fresh.
        mClickedModel.setForeBmp(null);
        if (!newpath.startsWith("http")) {
            Bitmap bitmap = ImageLoader.getInstance().loadImage2(newpath, mClickedModel.getPicType());
            mClickedModel.setForeBmp(bitmap);
            if (bitmap != null && bitmap.getWidth() >= mClickedModel.getWidth() * 0.8)
                mClickedModel.setPicQual("1");
            else
                mClickedModel.setPicQual("0");
        }
        invalidate();
    }

    /**
     * Centers the add icon in the current mForeRect.
     */
    private void drawTips(Canvas canvas) {
        canvas.drawBitmap(mAddBmp, mForeRect.left + mForeRect.width() / 2.0f - mAddBmp.getWidth() / 2.0f, mForeRect.top + mForeRect.height() / 2.0f - mAddBmp.getHeight() / 2.0f, mPaint);
    }

    /**
     * Returns the area size in original background coordinates, truncated to int, not the
     * on-screen size.
     */
    public int getForeBmpDesiredWidth() {
        return (int) mClickedModel.getWidth();
    }

    public int getForeBmpDesiredHight() {
        return (int) mClickedModel.getHeight();
    }

    public String getDiyText() {
        return mClickedModel.getLetter();
    }

    public int getDiyFont() {
        return mClickedModel.getLetterFont();
    }

    public void setDiyListener(OnDiyListener listener) {
        mListener = listener;
    }

    /**
     * Output has the background's pixel size; areas are mapped with ratio 1 and no offset so they
     * land on bitmap pixels. Empty areas get no add icon here.
     */
    public void saveBmp() {
        if (mBgBmp != null) {
            Bitmap bitmap = Bitmap.createBitmap(mBgBmp.getWidth(), mBgBmp.getHeight(), mBgBmp.getConfig());
            Canvas canvas = new Canvas(bitmap);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.black));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(4);
            // Background is copied 1:1 into the new bitmap.
            canvas.drawBitmap(mBgBmp, new Rect(0, 0, mBgBmp.getWidth(), mBgBmp.getHeight()), new Rect(0, 0, mBgBmp.getWidth(), mBgBmp.getHeight()), paint);
            for (DiyEditAreaModel model : mEditList) {
                // Overwrites mForeRect; the next onDraw recomputes it from the screen transform.
                refreshEditArea(model, 1.0f, 0.0f, 0.0f);
                if (model.getEditType().equals("0")) {
                    if (!TextUtils.isEmpty(model.getLetter())) {
                        // Text sizing goes through mPaint because ensureStaticLayout sizes that
                        // paint, not the local one.
                        mPaint.setColor(getResources().getColor(R.color.black));
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setTypeface(FontUtil.getTypeFace(model.getLetterFont()));
                        ensureStaticLayout(model.getLetter());
                        canvas.save();
                        canvas.translate(mForeRect.left, mForeRect.top + (int)((mForeRect.bottom-mForeRect.top)/2.0f - (double)mLines * mPaint.getTextSize() * 1.2 / 2.0));
                        mStaticLayout.draw(canvas);
                        canvas.restore();
                    }
                } else {
                    if (!TextUtils.isEmpty(model.getPicUrl())) {
                        if (model.getForeBmp() == null)
                            model.setForeBmp(ImageLoader.getInstance().loadImage2(model.getPicUrl(), model.getPicType()));
                        if (model.getForeBmp() != null) {
                            canvas.drawBitmap(model.getForeBmp(), new Rect(0, 0, model.getForeBmp().getWidth(), model.getForeBmp().getHeight()), mForeRect, mPaint);
                        }
                    }
                }
            }


            try {
                // File is named by the current time in milliseconds; its full cache path is stored
                // in preferences before the write.
                String filename = System.currentTimeMillis() + ".jpg";
                PrefersConfig.getInstance().setPhotoPath(FileHelper.getInstance().getCachePath() + File.separator + filename);
                FileHelper.getInstance().savaBitmap(filename, bitmap);
            } catch (Exception e) {
                // Save failures are only printed; the path stored just before stays set.
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Panning happens only in crop mode; fit mode ignores drags.
                if (!mZoomIn)
                    move(event.getX() - mLastX, event.getY() - mLastY);
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    // An up within 15 px of the down on both axes counts as a tap.
                    if (Math.abs(event.getX() - mDownX) < 15 && Math.abs(event.getY() - mDownY) < 15)
                        ensureEditArea((int) event.getX(), (int) event.getY());
                } else
                    return true;
                break;
        }
        // Stores this position so the next move computes its delta from it.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * Clamps the offset so the image edges never move inside the view: view 1080, bitmap 2000 at
     * 0.8 = 1600 keeps X within [−520, 0].
     */
    private void move(float deltaX, float deltaY) {
        mTranslateX += deltaX;
        mTranslateY += deltaY;
        if (mTranslateX >= 0)
            mTranslateX = 0;
        else if (mTranslateX <= getMeasuredWidth() - mBgBmp.getWidth() * mTotalRatio)
            mTranslateX = getMeasuredWidth() - mBgBmp.getWidth() * mTotalRatio;
        if (mTranslateY >= 0)
            mTranslateY = 0;
        else if (mTranslateY <= getMeasuredHeight() - mBgBmp.getHeight() * mTotalRatio)
            mTranslateY = getMeasuredHeight() - mBgBmp.getHeight() * mTotalRatio;
        // Matrix is rebuilt from scale then offset so it matches the clamped values.
        mMatrix.reset();
        mMatrix.postScale(mTotalRatio, mTotalRatio);
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        postInvalidate();
    }

    /**
     * Does nothing until a background is loaded or when the mode is unchanged.
     */
    public void zoom(boolean zoomIn) {
        if (mBgBmp != null) {
            if (zoomIn != mZoomIn) {
                mZoomIn = zoomIn;
                if (mZoomIn)
                    zoomInside();
                else
                    zoomCrop();
                invalidate();
            }
        }
    }

    /**
     * Fits the whole image, scaled along the tighter axis and centered on the other; view
     * 1080×1920 and bitmap 2000×2000 give ratio 0.54, height 1080, Y = 960 − 540 = 420.
     */
    private void zoomInside() {
        if (mBgBmp != null) {
            int measuredW = getMeasuredWidth();
            int measuredH = getMeasuredHeight();
            int bmpW = mBgBmp.getWidth();
            int bmpH = mBgBmp.getHeight();
            if (1f * bmpW / measuredW > 1f * bmpH / measuredH) {
                mTotalRatio = measuredW * 1f / bmpW;
                mTranslateY = measuredH / 2f - (1f * bmpH) * mTotalRatio / 2f;
                mTranslateX = 0f;
            } else {
                mTotalRatio = measuredH * 1f / bmpH;
                mTranslateX = measuredW / 2f - (1f * bmpW) * mTotalRatio / 2f;
                mTranslateY = 0f;
            }
            mMatrix.reset();
            mMatrix.postScale(mTotalRatio, mTotalRatio);
            mMatrix.postTranslate(mTranslateX, mTranslateY);
        }
    }

    /**
     * Uses the larger scale so the image covers the view, anchored top-left; view 1080×1920 and
     * bitmap 2000×2000 give ratio 0.96 and a 1920 wide image with X panning over [−840, 0].
     */
    private void zoomCrop() {
        if (mBgBmp != null) {
            int measuredW = getMeasuredWidth();
            int measuredH = getMeasuredHeight();
            int bmpW = mBgBmp.getWidth();
            int bmpH = mBgBmp.getHeight();
            if (1f * bmpW / measuredW < 1f * bmpH / measuredH) {
                mTotalRatio = measuredW * 1f / bmpW;
            } else {
                mTotalRatio = measuredH * 1f / bmpH;
            }
            mTranslateX = 0f;
            mTranslateY = 0f;
            mMatrix.reset();
            mMatrix.postScale(mTotalRatio, mTotalRatio);
        }
    }

    /**
     * Maps original coordinates to bitmap pixels (bitmap size / origin size), then scales by ratio
     * and adds the offset; origin 1000, bitmap 2000, ratio 0.5, center 500, width 200, offset 40
     * gives left 440, right 640.
     */
    private void refreshEditArea(DiyEditAreaModel model, float ratio, float deltaX, float deltaY) {
        mForeRect.left = (int) (mBgBmp.getWidth() * ratio * (model.getCenterX() - model.getWidth() / 2.0f) / mBgOriginWidth + deltaX);
        mForeRect.right = (int) (mBgBmp.getWidth() * ratio * (model.getCenterX() + model.getWidth() / 2.0f) / mBgOriginWidth + deltaX);
        mForeRect.top = (int) (mBgBmp.getHeight() * ratio * (model.getCenterY() - model.getHeight() / 2.0f) / mBgOriginHeight + deltaY);
        mForeRect.bottom = (int) (mBgBmp.getHeight() * ratio * (model.getCenterY() + model.getHeight() / 2.0f) / mBgOriginHeight + deltaY);
    }

    /**
     * The first area in list order containing the tap wins; a tap outside all areas keeps the
     * previous selection.
     */
    private void ensureEditArea(int x, int y) {
        for (DiyEditAreaModel model : mEditList) {
            refreshEditArea(model, mTotalRatio, mTranslateX, mTranslateY);
            if (mForeRect.contains(x, y)) {
                mClickedModel = model;
                if (mListener != null) {
                    // A text area passes its current letter so the listener can prefill it.
                    if (model.getEditType().equals("0"))
                        mListener.onAddText(model.getLetter());
                    else
                        mListener.onAddBmp();
                }
                break;
            }
        }
    }

    /**
     * Callbacks fired on a tapped area, split by edit type.
     */
    public interface OnDiyListener {
        void onAddText(String text);

        void onAddBmp();
    }

}
