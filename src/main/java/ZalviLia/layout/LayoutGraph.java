package ZalviLia.layout;

import ZalviLia.graph.GraphNode;
import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Performs Organic Layout on a bag and an edge collection to place them
 * spatially in a two-dimensional plane. Assumes edge attributed are weights
 * scaled from [0,1].
 * 
 */
public final class LayoutGraph {

	float width = 0.0f;

	float height = 0.0f;

	public OrganicLayout engine = null;

	/**
	 * Maps node name (String) to GraphNode.
	 */
	public HashMap nodes = null;

	public HashSet edges = null;

	/**
	 * Creates a new bag of nodes and a set of edges.
	 * 
	 * @param width
	 *            total width of the plane
	 * @param height
	 *            total height of the plane
	 */
	public LayoutGraph(final float width, final float height) {
		this.width = width;
		this.height = height;
		this.engine = new OrganicLayout(width, height);
		this.nodes = new HashMap<String, GraphNode>();
		this.edges = new HashSet<Link>();
	}

	/**
	 * Executes the configured number of layout iterations and applies the
	 * resulting positions to the nodes.
	 */
	public final void layout() {
		final float temperature = engine.temperature;
		final int numIterations = engine.iterations;
		// get current array of nodes
		final Collection c = nodes.values();
		engine.nodeCount = c.size();
		// Resets the index counter, so nodes created after this point start again at index 0.
		engine.count = 0;
		// Ideal edge length is scale * sqrt(area / n) / 2. For example, a 400x100 plane with 4
		// nodes and scale 1 gives sqrt(10000) / 2 = 50 and a cutoff of 100.
		engine.idealLength = engine.nodeCount > 0 ? engine.scale * (float) Math
				.sqrt(engine.width * engine.height / engine.nodeCount) / 2f
				: 0;
		engine.idealLengthSq = engine.idealLength * engine.idealLength;
		engine.cutoff = 2f * engine.idealLength;
		final GraphNode[] sorted = new GraphNode[engine.nodeCount];
		engine.nodes = sorted;
		c.toArray(engine.nodes);
		// Sorts by descending index (see GraphNode.compareTo).
		Arrays.sort(engine.nodes);

		// update adjacency matrix with current edges
		final long matrixLen = engine.nodeCount
				* (engine.nodeCount - 1L) / 2L;
		engine.order = new int[engine.nodeCount];
		engine.adjacency = new int[(int) (matrixLen >> 5) + 1];
		// Needs at least one node; with zero nodes this size is -1 and the allocation throws.
		engine.rowOffsets = new int[engine.nodeCount - 1];

		int totalCount = (int) matrixLen;
		// Fills rowOffsets[r] = r(r+1)/2. With 4 nodes, matrixLen is 6 and the offsets are 0, 1,
		// 3. Pair bit h is rowOffsets[a - 1] + b.
		for (int i = engine.nodeCount; --i > 0;) {
			totalCount -= i;
			engine.rowOffsets[i - 1] = totalCount;
		}
		// set current positions and forces that depend on node amounts
		final int arraySize = engine.nodeCount << 1;
		if (AppConfig.multiCoreAvailable) {
			engine.atomicForces = new AtomicIntegerArray(arraySize);
		}
		engine.forces = new int[arraySize];
		engine.positions = new float[arraySize];
		int j1 = 0;
		for (final GraphNode n : sorted) {
			final int k1 = n.getIndex() << 1;
			engine.order[j1++] = n.getIndex();
			engine.positions[k1] = n.getX();
			engine.positions[k1 + 1] = n.getY();
		}
		// initialize node movement input values
		engine.buildForceTable();
		// assign links for the current nodes
		final ArrayList edgeWeights = new ArrayList();
		// Edges per sorted row; only the worker threads use this, to skip the weights of rows they
		// do not process.
		engine.degrees = AppConfig.multiCoreAvailable ? new int[engine.nodeCount]
				: null;
		for (int i = engine.nodeCount; --i >= 0;) {
			for (int k = engine.nodeCount; --k >= i + 1;) {
				if (sorted[i].getEdges().containsKey(sorted[k])) {
					final int h = engine.rowOffsets[sorted[i].getIndex() - 1]
							+ sorted[k].getIndex();
					engine.adjacency[h >> 5] |= 1 << (h & 0x1f);
					// weight in [0,1] stored as 16-bit fixed point
					edgeWeights.add(Short
							.valueOf((short) (int) (32768f * ((Link) sorted[i].getEdges().get(
									sorted[k])).weight)));
					if (AppConfig.multiCoreAvailable)
						engine.degrees[i]++;
				}
			}
		}
		engine.edgeWeights = Link.toShortArray(edgeWeights);
		engine.iterate(numIterations);
		engine.applyPositions();
		// Restores the starting temperature that cool() lowered, so the next layout starts equally
		// hot.
		engine.temperature = temperature;
		// Drops the per-run arrays; layout() rebuilds them on each call.
		engine.forces = null;
		engine.atomicForces = null;
		engine.forceTable = null;
		engine.positions = null;
		engine.adjacency = null;
		engine.rowOffsets = null;
		engine.edgeWeights = null;
		engine.degrees = null;
	}

}
