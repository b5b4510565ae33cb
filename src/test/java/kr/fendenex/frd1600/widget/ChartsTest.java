/*
 * Checks Charts.chartDraw on a LineChart: the plotted values and unit conversion, the left axis
 * top, the x label count, the marker text and the custom x-axis renderer. The chart subclass keeps
 * the marker that Charts installs, and the canvas records drawText calls instead of drawing, so
 * each test reads back what was set or drawn.
 */
package kr.fendenex.frd1600.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.fendenex.frd1600.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> drawnTexts = new ArrayList<>();
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawnTexts.add(text);
        }
    };
    private MarkerView marker;
    /**
     * Overriding setMarker keeps the MarkerView that chartDraw creates, so markerText can read its
     * text view.
     */
    private final LineChart chart = new LineChart(context) {
        @Override
        public void setMarker(MarkerView markerView) {
            super.setMarker(markerView);
            marker = markerView;
        }
    };

    private float top() {
        return chart.getAxisLeft().getAxisMaximum();
    }

    private float draw(int refType, float... values) {
        Charts.chartDraw(context, chart, refType, values);
        return top();
    }

    private float draw(int refType, int refUnit, float... values) {
        Charts.chartDraw(context, chart, refType, values, refUnit);
        return top();
    }

    /**
     * Picks the entry nearest x, so 0.2 selects the entry at 0, and the marker's text is updated
     * right away.
     */
    private String markerText(float x) {
        chart.highlightValue(x, 0);
        return ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void chartDrawPlotsTheValuesAndShowsTheHighlightedOne() {
        // Type 1 is shown in Bq/m³: 3.2 becomes 118 (3.2 × 37 = 118.4), and the left axis then
        // runs from 0 to 158.
        assertEquals(158f, draw(1, 3.2f, 1f, 2f), 0f);
        assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(118f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        // The marker text starts with a newline, with Bq values rounded to whole numbers and pCi
        // values given two decimals, so 3.456 shows as 3.46.
        assertEquals("\n118Bq/m³", markerText(0.2f));

        draw(0, 3.456f, 1f);
        assertEquals("\n3.46pCi/ℓ", markerText(0f));
    }

    @Test
    public void axisTopRules() {
        // The expected tops: 2.3 pCi/ℓ gives 3, 3.5 gives 4.5, a zero series stays at 0, and 74
        // and 185 Bq give 75 and 190.
        assertEquals(3f, draw(0, 2.3f, 1f), 0f);
        assertEquals(4.5f, draw(0, 3.5f), 0f);
        assertEquals(0f, draw(0, 0f), 0f);
        assertEquals(75f, draw(1, 2f), 0f);
        assertEquals(190f, draw(1, 5f), 0f);
    }

    @Test
    public void secondOverloadConvertsToTheDisplayUnit() {
        // In this overload the entries follow refUnit: type 0 value 2 becomes 74 with unit 1, and
        // type 1 value 74 becomes 2 with unit 0, a factor of 37.
        assertEquals(75f, draw(0, 1, 2f), 0f);
        assertEquals(74f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(2f, draw(1, 0, 74f), 0f);
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(155f, draw(1, 1, 150f), 0f);
        assertEquals(158f, draw(1, 1, 148f), 0f);
        // 37 × 3.5 converted back is 3.5, which the marker prints to two decimals.
        assertEquals(4.5f, draw(1, 0, 37f * 3.5f), 0f);
        assertEquals("\n3.50pCi/ℓ", markerText(0f));
    }

    @Test
    public void labelCountRules() {
        // 3 values give 3 forced labels, 25 and 8 values give 5, and 49 give 7; with 8 the labels
        // are not forced.
        draw(0, new float[3]);
        assertEquals(3, chart.getXAxis().getLabelCount());
        assertTrue(chart.getXAxis().isForceLabelsEnabled());
        draw(0, 0, new float[25]);
        assertEquals(5, chart.getXAxis().getLabelCount());
        draw(0, new float[49]);
        assertEquals(7, chart.getXAxis().getLabelCount());
        assertTrue(chart.getXAxis().isForceLabelsEnabled());
        draw(0, new float[8]);
        assertEquals(5, chart.getXAxis().getLabelCount());
        assertFalse(chart.getXAxis().isForceLabelsEnabled());
    }

    @Test
    public void xLabelsAreDrawnThroughTheCustomRendererFirstLineOnly() {
        draw(0, 1f, 2f, 3f);
        chart.layout(0, 0, 400, 300);
        chart.draw(canvas);
        // Only the first line of each label reaches drawText, as the direct drawLabel call below
        // shows with 12:00 over 01-02.
        assertEquals(Arrays.asList("0", "1", "2"), drawnTexts);

        drawnTexts.clear();
        new Charts.CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), null)
                .drawLabel(canvas, "12:00\n01-02", 0f, 0f, new MPPointF(0.5f, 0f), 0f);
        assertEquals(Arrays.asList("12:00"), drawnTexts);
    }
}
