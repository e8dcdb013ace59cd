package com.selverel.app.aeon.net.json;

import java.util.ArrayList;

/**
 * One region of the area filter with the blocks it holds.
 */
public class RegionData {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Blocks of this region.
	 */
	private ArrayList<NeighbourData> neighbour;

	/**
	 * This is null when a region has no neighbour key, so treat null as no blocks.
	 */
	public ArrayList<NeighbourData> getNeighbour() {
		return neighbour;
	}

	public void setNeighbour(ArrayList<NeighbourData> neighbour) {
		this.neighbour = neighbour;
	}
}
