/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry here serves: a
 * bar graph that draws each series' points as bars in the series' colour, with its title, labels,
 * grid and legend.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGraphView extends GraphView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text = style.textSize;
		float left = style.verticalLabelsWidth;
		float top = text * 2;
		float bottom = getHeight() - text * 2;
		float width = getWidth() - left;
		float height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		paint.setTextSize(text);

		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = manualMaxY;
		double minY = manualYAxis ? manualMinY : 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				if (!manualYAxis) {
					maxY = Math.max(maxY, d.valueY);
				}
			}
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}

		paint.setColor(style.horizontalLabelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, left + width / 2, text * 1.5f, paint);

		// grid lines and vertical labels, from the top bound down to the bottom one
		int lines = Math.max(style.numVerticalLabels, 2);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < lines; i++) {
			float y = top + height * i / (lines - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(left, y, left + width, y, paint);
			paint.setColor(style.verticalLabelsColor);
			long label = Math.round(maxY - (maxY - minY) * i / (lines - 1));
			canvas.drawText(String.valueOf(label), left - 4, y + text / 3, paint);
		}

		paint.setColor(style.horizontalLabelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < horizontalLabels.length; i++) {
			float x = left + width * (i + 0.5f) / horizontalLabels.length;
			canvas.drawText(horizontalLabels[i], x, bottom + text * 1.5f, paint);
		}

		// one slot for each x from the lowest to the highest, a bar filling most of its slot
		if (minX <= maxX) {
			float slot = (float) (width / (maxX - minX + 1));
			for (GraphViewSeries s : series) {
				paint.setColor(s.style.color);
				for (GraphViewData d : s.values) {
					double value = Math.min(Math.max(d.valueY, minY), maxY);
					float barTop = (float) (bottom - height * (value - minY) / (maxY - minY));
					float x = left + (float) (d.valueX - minX) * slot;
					canvas.drawRect(x + slot * 0.1f, barTop, x + slot * 0.9f, bottom, paint);
				}
			}
		}

		if (showLegend) {
			paint.setTextAlign(Paint.Align.LEFT);
			float y = top + text;
			for (GraphViewSeries s : series) {
				paint.setColor(s.style.color);
				canvas.drawRect(left + 8, y - text * 0.8f, left + 8 + text * 0.8f, y, paint);
				paint.setColor(style.horizontalLabelsColor);
				canvas.drawText(s.description, left + 12 + text, y, paint);
				y += text * 1.2f;
			}
		}
	}
}
