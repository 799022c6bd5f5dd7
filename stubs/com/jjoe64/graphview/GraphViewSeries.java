/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry here serves: only
 * the members that this app calls.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public final int color;
		public final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	public final String description;
	public final GraphViewSeriesStyle style;
	public GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}

	/** The graphs show the new values when they next draw. */
	public void resetData(GraphViewData[] values) {
		this.values = values;
	}
}
