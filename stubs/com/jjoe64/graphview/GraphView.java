/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry here serves: only
 * the members that this app calls. It holds what a graph shows; BarGraphView draws it.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	public enum LegendAlign { TOP }

	public String title;
	public String[] horizontalLabels = new String[0];
	public final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	public boolean manualYAxis;
	public double manualMaxY;
	public double manualMinY;
	public boolean showLegend;
	public final GraphViewStyle style = new GraphViewStyle();

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setHorizontalLabels(String[] horizontalLabels) {
		this.horizontalLabels = horizontalLabels;
		invalidate();
	}

	public void addSeries(GraphViewSeries graphViewSeries) {
		series.add(graphViewSeries);
		invalidate();
	}

	public void removeSeries(GraphViewSeries graphViewSeries) {
		series.remove(graphViewSeries);
		invalidate();
	}

	/** Without a manual Y axis the bounds run from 0 to the highest value shown. */
	public void setManualYAxis(boolean manualYAxis) {
		this.manualYAxis = manualYAxis;
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		invalidate();
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	// Viewport, scrolling, scaling and the legend's place have no effect in this stand-in.
	public void setViewPort(double start, double size) {
	}

	public void setScrollable(boolean scrollable) {
	}

	public void setScalable(boolean scalable) {
	}

	public void setLegendAlign(LegendAlign legendAlign) {
	}
}
