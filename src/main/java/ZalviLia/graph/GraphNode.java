package ZalviLia.graph;

import ZalviLia.layout.LayoutGraph;
import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;
import ZalviLia.util.RandomUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;

/**
 * Implementation of vertex data structure that is used in graph layout
 * algorithms. Has a weight, 1 by default.
 * 
 */
public final class GraphNode implements Comparable {

	/**
	 * Keys are target nodes. This class does not override equals or hashCode, so two distinct
	 * nodes with the same name are still separate keys.
	 */
	private HashMap<GraphNode, Link> edges = null;

	private Point2D.Float position = null;

	private int index = 0;

	private String name = "";

	private String label = "";

	private float size = 0.0f;

	private Color color = null;

	/**
	 * No method writes this field, so every node keeps the weight 1.
	 */
	private float weight = 1f;

	/**
	 * Creates a graph vertex at a random starting position and assigns it the
	 * next index of the supplied graph's layout.
	 * 
	 * @param name
	 *            of the vertex (identifier)
	 * @param label
	 *            visualization label
	 * @param graph
	 *            graph whose layout assigns the index
	 * @param x
	 *            upper bound of the random starting x-coordinate
	 * @param y
	 *            upper bound of the random starting y-coordinate
	 */
	public GraphNode(String name, String label, LayoutGraph graph, float x,
			float y) {
		this.name = name;
		this.label = label;
		// random starting position
		position = new Point2D.Float(x * RandomUtil.nextFloat(), y * RandomUtil.nextFloat());
		size = AppConfig.defaultNodeSize.getValue();
		// default node color
		color = AppConfig.legendColorBlue;
		// Takes the layout's shared counter and then increments it, so nodes of one graph get 0,
		// 1, 2, ... in creation order. LayoutGraph.layout uses this index as the node's slot in
		// its position and force arrays.
		index = graph.engine.count++;
		// Starts with capacity 0; the map grows on the first put.
		edges = new HashMap<GraphNode, Link>(0);
	}

	/**
	 * Associates this vertex with another through the specified link. If this
	 * vertex already has an edge to the target, or the target has the same
	 * name as this vertex, then nothing is done.
	 * 
	 * @param target
	 *            vertex to link with this one
	 * @param edge
	 *            to associate these with each other
	 */
	public final void addEdge(final GraphNode target, final Link edge) {
		// The first link stored for a target wins. A target with this vertex's own name, including
		// this vertex itself, is never linked.
		if (!edges.containsKey(target) && name.equals(target.name) == false) {
			edges.put(target, edge);
		}
	}

	/**
	 * @return this vertex's name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return visualization label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @return unique algorithmic index
	 */

	public final int getIndex() {
		return index;
	}

	/**
	 * @return this vertex's weight, by default 1
	 */

	public final float getWeight() {
		return weight;
	}

	/**
	 * Changes this vertex's cartesian coordinates.
	 * 
	 * @param x
	 *            x-position
	 * @param y
	 *            y-position
	 */
	public final void setPosition(final float x, final float y) {
		position.setLocation(x, y);
	}

	/**
	 * @return this vertex's x-position
	 */
	public final float getX() {
		return position.x;
	}

	/**
	 * @return this vertex's y-position
	 */
	public final float getY() {
		return position.y;
	}

	/**
	 * @return this vertex's outgoing adjacency links
	 */
	public final HashMap<GraphNode, Link> getEdges() {
		// Returns the live map, so puts made through it skip the checks in addEdge.
		return edges;
	}

	/**
	 * @return this vertex's visualization size
	 */
	public final float getSize() {
		return size;
	}

	/**
	 * @return this vertex's visualization color
	 */
	public final Color getColor() {
		return color;
	}

	/**
	 * The order is descending by index: indices 0, 1, 2 sort as 2, 1, 0. Equal indices compare as
	 * 0. Any argument that is not a GraphNode throws ClassCastException.
	 */
	@Override
	public final int compareTo(final Object o) {
		final GraphNode node = (GraphNode) o;
		if (node.index < index)
			return -1;
		if (node.index == index)
			return 0;
		return 1;
	}

}
