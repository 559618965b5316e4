// Stand-in for the Skobbler map SDK's SKPolyline (com.skobbler.ngx.map), written from the app's
// calls: a line of nodes with line and outline size and RGBA colours (0..1).
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKPolyline {

	private List<SKCoordinate> nodes = new ArrayList<>();
	private int lineSize, outlineSize;
	private float[] color, outlineColor;

	public List<SKCoordinate> getNodes() {
		return nodes;
	}

	public void setNodes(List<SKCoordinate> nodes) {
		this.nodes = nodes;
	}

	public void setLineSize(int lineSize) {
		this.lineSize = lineSize;
	}

	public void setOutlineSize(int outlineSize) {
		this.outlineSize = outlineSize;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public void setOutlineColor(float[] outlineColor) {
		this.outlineColor = outlineColor;
	}
}
