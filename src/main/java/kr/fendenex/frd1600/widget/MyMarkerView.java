/*
 * Chart popup that shows the touched entry's value with a unit suffix chosen once in the
 * constructor. Charts.chartDraw builds one on each draw and attaches it; the chart then calls
 * refreshContent to fill the text and getOffset to place the popup.
 */
package kr.fendenex.frd1600.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import kr.fendenex.frd1600.R;

public class MyMarkerView extends MarkerView {

	private final TextView tvContent;
	private int chartMinData;
	/**
	 * Holds the constructor's refType argument: 0 selects pCi/ℓ, any other value Bq/m³.
	 */
	private final int refUnit;
	List<Long> arrayLongHourData;
	List<Byte> arrayMinData;

	public MyMarkerView(Context context, int layoutResource
			, int refType
			, List<Long> arrayLongHourData
			, List<Byte> arrayMinData) {
		super(context, layoutResource);

		tvContent = findViewById(R.id.tvContent);
		this.refUnit = refType;
		this.arrayLongHourData = arrayLongHourData;
		this.arrayMinData = arrayMinData;
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
		} else {
			String tvString;

			@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH");
			long x = (long) e.getX();

			// Looks up the entry's x index in the hour list and copies the matching minute byte
			// into chartMinData; with duplicates the last match wins, and an empty list leaves the
			// field as it was.
			for (int i = 0; i < arrayLongHourData.size(); i++) {
				if (x == arrayLongHourData.get(i)) {
					chartMinData = arrayMinData.get(i);
				}
			}

			if (refUnit == 0) {
				// The leading newline puts the value on the marker's second text line.
				tvString = String.format("\n%.2fpCi/ℓ", e.getY());
			} else {
				tvString = String.format("\n%.0fBq/m³", e.getY());
			}
			tvContent.setText(tvString); // set the entry-value as the display text
		}

		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// Shifts the marker left by half its width and up by its full height, so it sits centred
		// above the touched point.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}
}
