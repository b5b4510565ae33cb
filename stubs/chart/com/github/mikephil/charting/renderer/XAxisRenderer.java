/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members that the app calls,
 * written from those callers.
 */
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x labels below the view port. Forced labels lie evenly from the first to the last x,
 * both ends included; otherwise they lie on whole steps from the first x.
 */
public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    public void renderAxisLabels(Canvas c) {
        final int count = mXAxis.getLabelCount();
        if (count < 1)
            return;
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * Resources.getSystem().getDisplayMetrics().density);
        final float min = mTrans.getXMin();
        final float range = mTrans.getXMax() - min;
        final float step = count == 1 ? 0 : mXAxis.isForceLabelsEnabled() ? range / (count - 1) : (float) Math.ceil(range / (count - 1));
        final MPPointF anchor = new MPPointF(0.5f, 0f);
        for (int i = 0; i < count && min + i * step <= min + range; i++) {
            final float x = min + i * step;
            drawLabel(c, Utils.formatNumber(x, 0, false), mTrans.pixelX(x), mViewPortHandler.getContentRect().bottom, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
