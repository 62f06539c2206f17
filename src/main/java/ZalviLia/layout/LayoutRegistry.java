package ZalviLia.layout;

import ZalviLia.graph.GraphNode;
import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.tuples.Link;
import ZalviLia.tuples.Quad;
import ZalviLia.tuples.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Registers graph coordinates and other graph cluster specific static values
 * according to cluster name and GraphNode name IDs.
 * 
 */
public final class LayoutRegistry {

	/**
	 * Maps cluster name to its LayoutGraph.
	 */
	public HashMap layouts = null;

	private HashMap bounds = null;

	/**
	 * Maps cluster name to a map from layout index (Integer) to GraphNode.
	 */
	public HashMap nodesByIndex = null;

	/**
	 * Maps cluster name to the node whose name equals its label.
	 */
	private HashMap roots = null;

	/**
	 * Construct a new LayoutRegistry for cluster visualizations.
	 */
	public LayoutRegistry() {
		layouts = new HashMap();
		bounds = new HashMap();
		nodesByIndex = new HashMap();
		roots = new HashMap();
	}

	/**
	 * Performs the layout of each cluster individually and registers it
	 * according to the corresponding tree map layout bounds.
	 * 
	 * @param clusters
	 *            the clusters by name, each a Triple of its class list and total count
	 * @param layout
	 *            tree map layout used as background for inner layout
	 * @param marginX
	 *            horizontal margin subtracted from the tree map node width
	 * @param marginY
	 *            vertical margin subtracted from the tree map node height
	 */
	public final void layoutClusters(final HashMap<String, Triple> clusters,
			final TreeNodeProvider layout, final float marginX,
			final float marginY) {
		double width = 0, height = 0;
		Iterator<String> it = clusters.keySet().iterator();
		while (it.hasNext()) {
			final String name = it.next();
			TreeNode[] nodes = layout.getNodes();
			TreeNode parent = null;
			final String label = name;
			float[] clusterSize = null;
			// Each cluster name must match a tree map node label; otherwise clusterSize stays
			// null. The plane is the node size minus the margin, at least 1 per axis. For example,
			// width 50 with marginX 60 gives 1.
			for (int i = 0; i < nodes.length; i++) {
				parent = nodes[i];
				if (parent.label.equals(label)) {
					parent = nodes[i];
					width = parent.bounds.width;
					height = parent.bounds.height;
					final float w = (float) width - marginX;
					final float h = (float) height - marginY;
					clusterSize = new float[] {
							w > 1 ? w : 1,
							h > 1 ? h : 1 };
					break;
				}
			}
			// create layout bag
			final LayoutGraph bag = new LayoutGraph(clusterSize[0],
					clusterSize[1]);
			// map of nodes by layout index
			final HashMap indexNodes = new HashMap();
			// add edges
			final Triple row = (Triple) clusters.get(name);
			// row.first is a list of Triples (full child name, count); row.second is the cluster's
			// total count.
			final ArrayList classes = (ArrayList) row.first;
			final int classNum = classes.size();
			for (int c = 0; c < classNum; c++) {
				final Triple data = (Triple) classes.get(c);
				final String classParentName = (String) data.first;
				final int classNumber = ((Integer) data.second)
						.intValue();
				// Drops the cluster name and one separator character; for example, "a.b.C" under
				// cluster "a.b" gives "C". The child name must be longer than name.length() + 1.
				final String classChild = classParentName.substring(
						name.length() + 1, classParentName.length());
				// The edge weight is the child's share of the cluster total; for example, 3 of 12
				// gives 0.25.
				final float weight = (float) classNumber
						/ ((Integer) row.second).intValue();
				// find source and target vertices as well as the bridge
				// edge between them
				GraphNode source = null, dest = null;
				if (bag.nodes.containsKey(name)) {
					source = (GraphNode) bag.nodes.get(name);
				} else {
					// The cluster's own node uses its name as its label. That equality later marks
					// it as the root.
					source = new GraphNode(name, name, bag,
							bag.width,
							bag.height);
					bag.nodes.put(name, source);
				}
				if (bag.nodes.containsKey(classChild)) {
					dest = (GraphNode) bag.nodes.get(classChild);
				} else {
					// Child nodes carry the cluster name as their label.
					dest = new GraphNode(classChild, name, bag,
							bag.width,
							bag.height);
					bag.nodes.put(classChild, dest);
				}
				// One Link object is shared by both ends. A repeated child keeps the weight from
				// its first entry.
				if (!source.getEdges().containsKey(dest)) {
					final Link edge = new Link(source, dest, weight);
					source.addEdge(dest, edge);
					dest.addEdge(source, edge);
					bag.edges.add(edge);
				}
			}
			// An empty class list leaves the bag without nodes, and layout() needs at least one.
			bag.layout();
			final Quad bounds = computeBounds(bag.nodes.values());
			for (final GraphNode n : (Collection<GraphNode>) bag.nodes.values()) {
				// Uses the index assigned at construction as an autoboxed Integer key.
				indexNodes.put(n.getIndex(), n);
				if (n.getName().equals(n.getLabel())) {
					roots.put(name, n);
				}
			}
			layouts.put(name, bag);
			this.bounds.put(name, bounds);
			nodesByIndex.put(name, indexNodes);
		}
	}

	/**
	 * @return total bounds for node positions: minimum x, minimum y, maximum x, maximum y
	 */
	private static Quad computeBounds(final Collection v) {
		float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE, minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;
		final Iterator nodes = v.iterator();
		while (nodes.hasNext()) {
			final GraphNode node = (GraphNode) nodes.next();
			if (minX > node.getX()) {
				minX = node.getX();
			}
			if (minY > node.getY()) {
				minY = node.getY();
			}
			if (maxX < node.getX()) {
				maxX = node.getX();
			}
			if (maxY < node.getY()) {
				maxY = node.getY();
			}
		}
		return Link.quad(Float.valueOf(minX), Float.valueOf(minY), Float
				.valueOf(maxX), Float.valueOf(maxY));
	}

	/**
	 * @param name
	 *            of layout bag identifier
	 * @return bounds quad for requested layout bag
	 */
	public final Quad getBounds(final String name) {
		return (Quad) bounds.get(name);
	}

	/**
	 * @param name
	 *            of layout bag identifier
	 * @return root node of request layout in this registry
	 */
	public final GraphNode getRoot(final String name) {
		return (GraphNode) roots.get(name);
	}

	/**
	 * Clears all registered values in this registry. Should only be called when
	 * the registered layouts are no longer needed.
	 */
	public final void clear() {
		// clear edges and vertices
		for (final String id : (Set<String>) layouts.keySet()) {
			final LayoutGraph bag = (LayoutGraph) layouts
					.get(id);
			// Empties each bag before dropping it, so any other holder of a bag sees it empty too.
			bag.nodes.clear();
			bag.edges.clear();
		}
		layouts.clear();
		bounds.clear();
		nodesByIndex.clear();
		roots.clear();
	}

}
