/*
 * Turns an array of float readings into a single white line on an MPAndroidChart LineChart, with
 * one entry per array index. Each chartDraw overload copies the values and may convert them by the
 * factor 37. It then resets the chart through chartInit, picks an x-axis label count from the
 * number of samples and rounds the y-axis maximum up from the largest value. Finally it installs
 * CustomXAxisRenderer and a MyMarkerView for tap popups. The first overload takes its unit from
 * refType alone; the second converts from refType to refUnit and sizes the axis by refUnit.
 */
package kr.fendenex.frd1600.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.frd1600.R;

public class Charts {
	private static final String TAG = "Chart";
	private static int chartMinData;

	/**
	 * Upper bound of the Bq/m³ band in which the y-axis top is pinned to 158; 148 is 4 × 37,
	 * matching the 4.0 bound used for the pCi/l axis.
	 */
	private static final float refDangerLevel = 148f;

	/**
	 * Resets interaction, axis colours and offsets to a shared baseline. chartDraw calls it after
	 * clear() and then overrides the x-axis text size and the left-axis range, so the 0–10 range
	 * set here only lasts until data is drawn.
	 */
	public static void chartInit(LineChart chart) {
		chart.setDrawGridBackground(false);
		chart.getDescription().setEnabled(false);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaximum(10f);
		leftAxis.setAxisMinimum(0f);
		leftAxis.setAxisLineColor(0x00FFFFFF); // fully transparent white
		leftAxis.setDrawZeroLine(false);
		chart.getAxisRight().setEnabled(false);
		// Extra padding, in left, top, right, bottom order, leaves room for labels drawn outside
		// the plot area.
		chart.setExtraOffsets(20f, 0f, 30f, 20f);
        chart.invalidate();
        Legend l = chart.getLegend();
        l.setEnabled(false);
	}

	/**
	 * Draws aFloatDataList unconverted, except when refType is 1: then each value is multiplied by
	 * 37 and floored, so 2.5 becomes 92. The input is copied into aFloatData first, so the
	 * caller's array keeps its values. Always returns 0.
	 */
	public static int chartDraw(final Context c, LineChart chart, int refType, float[] aFloatDataList) {
		List<Entry> entries = new ArrayList<>();
		float[] aFloatData = new float[aFloatDataList.length];

		int chartMaxData = 0;
		int minData = 1000;
		for(int i=0; i< aFloatDataList.length; i++) {
			aFloatData[i] = aFloatDataList[i];
			if (minData >= aFloatData[i]) {
				minData = (int)aFloatData[i];
			}

			if (chartMaxData <= aFloatData[i]) {
				chartMaxData = (int) aFloatData[i];
			}
		}

		int dataCnt = 0;
		List<Long> arrayLongHourData = new ArrayList<>();
		List<Byte> arrayMinData = new ArrayList<>();
		float maxValue = 0f;

		// maxValue tracks the largest value after scaling and drives the y-axis maximum below; x
		// is the array index, so the line spans 0 to length − 1.
		for (int i = 0; i < aFloatData.length; i++) {
			switch (refType) {
				case 0:
					if (maxValue <= aFloatData[i]) {
						maxValue = aFloatData[i];
					}
                    break;
				case 1:
					aFloatData[i] = (float) Math.floor(aFloatData[i] * 37f);
					if (maxValue <= aFloatData[i]) {
						maxValue = aFloatData[i];
					}
					break;
				default:
					break;
			}

            entries.add(new Entry(i , aFloatData[i]));
            dataCnt++;
        }

		if (chart != null) {
			chart.clear();
		}

		chartInit(chart);

		XAxis xAxis = chart.getXAxis();
		xAxis.setTextSize(10);

        xAxis.setAxisLineColor(Color.WHITE);

		boolean loop = true;

        if (dataCnt > 6) {
			int endPoint = (dataCnt - 1);
			boolean division = false;
			int divisionNum = 0;
			int divisionNumMax = 6;
			// Picks the largest divisor of endPoint from 6 down to 3, so forced labels land on
			// whole indices: 13 samples give endPoint 12 and divisor 6, so 12 / 6 + 1 = 3 labels.
			for (int division_index = divisionNumMax; division_index > 2; division_index--) {
				if (endPoint % division_index == 0) {
					division = true;
					divisionNum = division_index;
					break;
				}
			}

			if (division) {
				int calculatedLabel = ((endPoint / divisionNum) + 1);
				// A divisor that yields more than 6 labels is cut back: 49 samples give 48 / 6 + 1
				// = 9, then 8, then 48 / 8 + 1 = 7 labels.
				if (calculatedLabel > divisionNumMax) {
					calculatedLabel =  calculatedLabel - 1;
					calculatedLabel = ((endPoint / calculatedLabel) + 1);
				}

				Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + calculatedLabel + ", " + division);

				xAxis.setLabelCount(calculatedLabel, true); // label count
			} else {
				// When no divisor from 3 to 6 fits, for example 8 samples (endPoint 7), the chart
				// asks for about 5 labels without forcing them onto the ends of the range.
				Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + 5 + ", flase");
				xAxis.setLabelCount(5, false); // label count
			}
		} else {
			// With 6 or fewer samples, every index gets its own forced label.
			Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + dataCnt + ", " + loop);
			xAxis.setLabelCount(dataCnt, loop);
		}

		// Set on each draw because chartInit does not set it; it keeps only the first line of each
		// x-axis label.
		chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextSize(10);

		float axisMaximum = 0.0f;
		int maxValueCeil = (int) Math.ceil(maxValue);

		// For refType 0 the top is the ceiling, so 2.3 gives 3. For refType 1 it is the next
		// multiple of 5 strictly above the ceiling, so 123 gives 125 and 125 gives 130.
		switch (refType) {
			case 0:
				axisMaximum = (float) Math.ceil(maxValue);
                break;
			case 1:
				if (maxValueCeil % 5f == 0.0f) {
					axisMaximum = maxValueCeil + 5;
				} else {
					axisMaximum = maxValueCeil + (5 - (maxValueCeil % 5));
				}
				break;
		}

		// Pinned overrides: a pCi/l maximum between 3 and 4 gives an axis top of 4.5, and a Bq/m³
		// maximum between 111 and 148 (3 × 37 to 4 × 37) gives 158. Values in those bands
		// therefore sit below the top edge.
		if (refType == 0) {
			if (maxValue >= 3.0f && maxValue <= 4.0f) {
				axisMaximum = (float) (Math.floor(4.0f) + 0.5);
			}
		} else {
			if (maxValue >= 111.0f && maxValue <= refDangerLevel) {
				axisMaximum = 158f;
			}
		}

		leftAxis.setAxisMaximum(axisMaximum);
          leftAxis.setAxisMinimum(0f);
          leftAxis.setAxisLineColor(Color.WHITE);
          leftAxis.setDrawZeroLine(false);

		// A single white bezier line with no circles, value labels or fill; the label "Data" is
		// not shown because chartInit disables the legend.
		LineDataSet dataSet = new LineDataSet(entries, "Data");
		dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		dataSet.setColor(Color.WHITE);
		dataSet.setLineWidth(1f);
		dataSet.setDrawFilled(false);
		dataSet.setDrawIcons(false);
		dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		dataSet.setDrawValues(false);
		dataSet.setDrawCircles(false);
		List<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet);

		LineData data = new LineData(dataSets);

        chart.setVisibility(View.VISIBLE);
		chart.setData(data);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);

		// The marker receives newly created empty hour and minute lists, and refType as its unit
		// selector: 0 shows pCi/ℓ with two decimals, any other value Bq/m³.
		MyMarkerView mv = new MyMarkerView(c, R.layout.custom_marker_view, refType, arrayLongHourData, arrayMinData);

		mv.setChartView(chart);
		chart.setMarker(mv);

		return 0;
	}

	// refType is the unit of the given data, refUnit the unit to display (0: pCi/l, 1: Bq/m3)
	public static int chartDraw(final Context c, LineChart chart, int refType, float[] aFloatDataList, int refUnit) {
		List<Entry> entries = new ArrayList<>();
		float[] aFloatData = new float[aFloatDataList.length];

		int maxData = 0;
		int minData = 1000;

		// Converts each value from refType's unit to refUnit by the factor 37 without flooring, so
		// 2.5 pCi/l shown in Bq/m³ becomes 92.5, and 185 Bq/m³ shown in pCi/l becomes 5. When the
		// units match, the value is copied unchanged.
		for(int i=0; i< aFloatDataList.length; i++) {
			switch (refType){
				case 0:
					if (refUnit == 1) {
						aFloatData[i] = aFloatDataList[i] * 37f;
					} else {
						aFloatData[i] = aFloatDataList[i];
					}
					break;
				case 1:
					if (refUnit == 0) {
						aFloatData[i] = aFloatDataList[i] / 37f;
					} else {
						aFloatData[i] = aFloatDataList[i];
					}
					break;
			}

			if (minData >= aFloatData[i]) {
				minData = (int)aFloatData[i];
			}

			if (maxData <= aFloatData[i]) {
				maxData = (int) aFloatData[i];
			}
		}

		int dataCnt = 0;
		List<Long> arrayLongHourData = new ArrayList<>();
		List<Byte> arrayMinData = new ArrayList<>();
		float maxValue = 0f;

		for (int i = 0; i < aFloatData.length; i++) {
			if (maxValue <= aFloatData[i]) {
				maxValue = aFloatData[i];
			}
			entries.add(new Entry(i , aFloatData[i]));
			dataCnt++;
		}
		if (chart != null) {
			chart.clear();
		}

		chartInit(chart);

		XAxis xAxis = chart.getXAxis();
		xAxis.setTextSize(10);
		xAxis.setAxisLineColor(Color.WHITE);

		boolean loop = true;

		if (dataCnt > 6) {
			int endPoint = (dataCnt - 1);
			boolean division = false;
			int divisionNum = 0;
			int divisionNumMax = 6;
			for (int division_index = divisionNumMax; division_index > 2; division_index--) {
				if (endPoint % division_index == 0) {
					division = true;
					divisionNum = division_index;
					break;
				}
			}

			if (division) {
				int calculatedLabel = ((endPoint / divisionNum) + 1);
				if (calculatedLabel > divisionNumMax) {
					calculatedLabel =  calculatedLabel - 1;
					calculatedLabel = ((endPoint / calculatedLabel) + 1);
				}

				Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + calculatedLabel + ", " + division);

				xAxis.setLabelCount(calculatedLabel, true); // label count
			} else {
				Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + 5 + ", flase");
				xAxis.setLabelCount(5, false); // label count
			}
		} else {
			Log.e(TAG, "Chart labelCount, data : " + dataCnt + ",  labelCount : " + dataCnt + ", " + loop);
			xAxis.setLabelCount(dataCnt, loop);
		}

		chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextSize(10);

		float axisMaximum = 0.0f;

		// Unlike the first overload, the rounding rule and the pinned bands here follow refUnit,
		// the displayed unit, rather than refType.
		int maxValueCeil = (int) Math.ceil(maxValue);
		switch (refUnit) {
			case 0:
				axisMaximum = (float) Math.ceil(maxValue);
				break;
			case 1:
				if (maxValueCeil % 5f == 0.0f) {
					axisMaximum = maxValueCeil + 5;
				} else {
					axisMaximum = maxValueCeil + (5 - (maxValueCeil % 5));
				}
				break;
		}
		if (refUnit == 0) {
			if (maxValue >= 3.0f && maxValue <= 4.0f) {
				axisMaximum = (float)(Math.floor(4.0f) + 0.5);
			}
		} else {
			if (maxValue >= 111.0f && maxValue <= refDangerLevel) {
				axisMaximum = 158f;
			}
		}

		leftAxis.setAxisMaximum(axisMaximum);
          leftAxis.setAxisMinimum(0f);
          leftAxis.setAxisLineColor(Color.WHITE);
          leftAxis.setDrawZeroLine(false);

		LineDataSet dataSet = new LineDataSet(entries, "Data");
		dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		dataSet.setColor(Color.WHITE);
		dataSet.setLineWidth(1f);
		dataSet.setDrawFilled(false);
		dataSet.setDrawIcons(false);
		dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		dataSet.setDrawValues(false);
		dataSet.setDrawCircles(false);
		List<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet);

		LineData data = new LineData(dataSets);

        chart.setVisibility(View.VISIBLE);
		chart.setData(data);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);

		// refUnit rather than refType goes to the marker, so its unit suffix matches the converted
		// values.
		MyMarkerView mv = new MyMarkerView(c, R.layout.custom_marker_view, refUnit, arrayLongHourData, arrayMinData);
		mv.setChartView(chart);
		chart.setMarker(mv);

		return 0;
	}

	/**
	 * X-axis renderer whose only change is how a label is drawn.
	 */
	public static class CustomXAxisRenderer extends XAxisRenderer {
		public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
			super(viewPortHandler, xAxis, trans);
		}

		// draws only the first line of a multi-line label
		@Override
		protected void drawLabel(Canvas c, String formattedLabel,  float x, float y, MPPointF anchor, float angleDegrees) {
			// Splits on newline and draws element 0, so a label without a newline is drawn whole
			// and any later lines are dropped.
			String line[] = formattedLabel.split("\n");
			Utils.drawXAxisValue(c, line[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
		}
	}
}
