/*
 * Stand-in for the GraphView 3.x library (com.jjoe64.graphview), which no registry here serves: only
 * the members that this app calls.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	public int horizontalLabelsColor = Color.WHITE;
	public int verticalLabelsColor = Color.WHITE;
	public int gridColor = Color.GRAY;
	public float textSize = 20;
	public int numHorizontalLabels;
	public int numVerticalLabels = 5;
	public int verticalLabelsWidth = 60;

	public void setHorizontalLabelsColor(int horizontalLabelsColor) {
		this.horizontalLabelsColor = horizontalLabelsColor;
	}

	public void setVerticalLabelsColor(int verticalLabelsColor) {
		this.verticalLabelsColor = verticalLabelsColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/** Kept only: a graph shows all the labels given with setHorizontalLabels. */
	public void setNumHorizontalLabels(int numHorizontalLabels) {
		this.numHorizontalLabels = numHorizontalLabels;
	}

	public void setNumVerticalLabels(int numVerticalLabels) {
		this.numVerticalLabels = numVerticalLabels;
	}

	public void setVerticalLabelsWidth(int verticalLabelsWidth) {
		this.verticalLabelsWidth = verticalLabelsWidth;
	}
}
