/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app calls,
 * written from those callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each data set as a line, mapped from the x range of the data and the left axis' minimum
 * and maximum onto the view less its extra offsets, then the x labels and, on a highlighted
 * value, the marker.
 */
public class LineChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private final float[] mExtraOffsets = new float[4];
    /**
     * The grid background, drag, scale and pinch-zoom flags are stored but never read in this
     * stub, whereas in MPAndroidChart they turn on the grid fill and those gestures.
     */
    private boolean mDrawGridBackground;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private LineData mData;
    private MarkerView mMarker;
    private Entry mHighlightedEntry;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Offsets in dp between the view's edges and the drawn data. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        final float density = getResources().getDisplayMetrics().density;
        mExtraOffsets[0] = left * density;
        mExtraOffsets[1] = top * density;
        mExtraOffsets[2] = right * density;
        mExtraOffsets[3] = bottom * density;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Ignores which axis is asked for and returns the one transformer, unlike MPAndroidChart,
     * which keeps separate transformers for the left and right axes.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlightedEntry = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** Drops the data and the highlight. */
    public void clear() {
        mData = null;
        mHighlightedEntry = null;
        invalidate();
    }

    /** Highlights the entry of the data set nearest to x, and refreshes the marker with it. */
    public void highlightValue(float x, int dataSetIndex) {
        final ILineDataSet set = mData.getDataSetByIndex(dataSetIndex);
        Entry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            final Entry e = set.getEntryForIndex(i);
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x))
                nearest = e;
        }
        mHighlightedEntry = nearest;
        // Refreshes the marker at once, whereas MPAndroidChart refreshes it only when it draws the
        // markers.
        if (nearest != null && mMarker != null)
            mMarker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), dataSetIndex));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            prepare();
            highlightValue(mTransformer.valueX(event.getX()), 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null)
            return;
        prepare();
        for (ILineDataSet set : mData.getDataSets()) {
            final Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                final Entry e = set.getEntryForIndex(i);
                final float x = mTransformer.pixelX(e.getX());
                final float y = mTransformer.pixelY(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    final Entry prev = set.getEntryForIndex(i - 1);
                    final float midX = (mTransformer.pixelX(prev.getX()) + x) / 2;
                    path.cubicTo(midX, mTransformer.pixelY(prev.getY()), midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, mLinePaint);
        }
        // No y axis, legend or description is drawn here, unlike MPAndroidChart.
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mHighlightedEntry != null && mMarker != null)
            mMarker.draw(canvas, mTransformer.pixelX(mHighlightedEntry.getX()), mTransformer.pixelY(mHighlightedEntry.getY()));
    }

    /** Sets the view port from the view's size and offsets, and the ranges from the data and the left axis. */
    private void prepare() {
        mViewPortHandler.setContentRect(mExtraOffsets[0], mExtraOffsets[1], getWidth() - mExtraOffsets[2], getHeight() - mExtraOffsets[3]);
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        }
        mTransformer.setRanges(xMin, xMax, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
    }
}
