package ZalviLia.layout;

import ZalviLia.graph.GraphNode;
import ZalviLia.preferences.AppConfig;
import ZalviLia.scheduling.RunOnceFlag;
import ZalviLia.scheduling.pool.NamedThreadFactory;
import ZalviLia.scheduling.pool.TracedThreadPool;
import ZalviLia.tuples.Link;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Straightforward implementation of an organic layout algorithm.
 * <p>
 * The nodes of a graph are subject to attracting as well as repelling forces.
 * For each of the node pairs, the algorithm incrementally modifies the forces.
 * The resulting forces are then applied in another step.
 * 
 */
public final class OrganicLayout {

	/** Width of the canvas */
	int width = 0;

	/** Height of the canvas */
	int height = 0;

	/** Size of the force table, maximum node distance */
	int arraySize = 0;

	/** Node index counter */
	public int count = 0;

	/** Total amount of iterations */
	int iterations = 0;

	/** Initial heat in which layout would start */
	float temperature = 0;

	/** Scaling value, or K modifier */
	float scale = 0;

	/** Length of attractor springs (edges between two nodes) */
	float idealLength = 0;

	/** Ideal length squared */
	float idealLengthSq = 0;

	/** Maximum distance (cutoff) */
	float cutoff = 0;

	/** Ordered nodes */
	int[] order = null;

	/** Forces at a given time */
	int[] forces = null;

	/** Force table containing initial forces at a certain node distance */
	float[] forceTable = null;

	/** Current positions of nodes */
	float[] positions = null;

	/** Adjacency matrix of nodes, used for checking edges */
	int[] adjacency = null;

	/** Rows in the adjacency matrix mapped to node indexes */
	int[] rowOffsets = null;

	/** Edge weights of this graph */
	short[] edgeWeights = null;

	/** Number of edges per node ID */
	int[] degrees = null;

	/** Current number of nodes */
	int nodeCount = 0;

	/** Nodes for this layout algorithm */
	GraphNode[] nodes = null;

	/** CPU barrier action */
	private final RunOnceFlag barrierAction = AppConfig.multiCoreAvailable ? new RunOnceFlag()
			: null;

	/** CPU barrier */
	final CyclicBarrier barrier = AppConfig.multiCoreAvailable ? new CyclicBarrier(
			AppConfig.processorCount + 1, barrierAction) : null;

	/** Forces shared between worker threads */
	volatile AtomicIntegerArray atomicForces = null;

	/**
	 * Creates a new layout. Layout quality is defined by setting the scale (K)
	 * value of the algorithm, and how big of a "shift" (heat) is allowed for
	 * nodes.
	 * 
	 * @param width
	 *            width of the layout plane area
	 * @param height
	 *            height of the layout plane area
	 */
	public OrganicLayout(final float width, final float height) {
		this.width = (int) Math.floor(width);
		this.height = (int) Math.floor(height);
		// This is the force table index of cell (width, height): six floats per cell and LENGTH
		// cells per x row. For example, 100x50 gives 600000 + 300 = 600300. It assumes height <
		// LENGTH so that rows do not overlap.
		this.arraySize = 6 * OrganicLayout.LENGTH * this.width + 6 * this.height;
		iterations = AppConfig.layoutIterations.getValue();
		this.temperature = AppConfig.temperature.getValue();
		this.scale = AppConfig.kValueModifier.getValue();
	}

	/**
	 * Fills a table with node spring forces per distance.
	 */
	final void buildForceTable() {
		// The six extra slots give the clamped index arraySize a full cell.
		forceTable = new float[arraySize + 6];
		// Cells with x or y equal to 0 stay 0.
		for (int x = 1; x < width + 1; x++) {
			for (int y = 1; y < height + 1; y++) {
				final float distSq = x * x + y * y;
				final float dist = (float) Math.sqrt(distSq);
				if (dist <= cutoff) {
					// Slots 2..5 hold the unlinked force k²·x/d². Slots 0/1 also subtract x·d/k
					// below. For example, with k=50, x=30, y=40 (d=50), slot 0 is 30 - 30 = 0, so
					// linked nodes at the ideal length feel no force, while slots 2/4 hold 30.
					final float fxAttr = x * idealLengthSq / distSq;
					final float fyAttr = y * idealLengthSq / distSq;
					forceTable[(x * 6 * LENGTH) + (y * 6)] = fxAttr;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 1] = fyAttr;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 2] = fxAttr;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 3] = fyAttr;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 4] = fxAttr;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 5] = fyAttr;
				} else {
					// Past the cutoff, only the subtracted term remains in slots 0/1, and unlinked
					// slots are zero.
					forceTable[(x * 6 * LENGTH) + (y * 6)] = 0;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 1] = 0;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 2] = 0;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 3] = 0;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 4] = 0;
					forceTable[(x * 6 * LENGTH) + (y * 6) + 5] = 0;
				}
				final float rep = distSq / idealLength;
				forceTable[(x * 6 * LENGTH) + (y * 6)] -= x / dist * rep;
				forceTable[(x * 6 * LENGTH) + (y * 6) + 1] -= y / dist * rep;
			}
		}
	}

	/**
	 * Executes defined force iterations. The adjacency matrix represents which
	 * node is linked to which.
	 * 
	 * @param numIterations
	 *            number of iterations
	 */
	public final void iterate(final int numIterations) {
		// The serial path runs for single-core setups or fewer than 1000 nodes.
		if (!AppConfig.multiCoreAvailable || this.nodeCount < 1000) {
			for (int iteration = numIterations; --iteration >= 0;) {
				// i[0] is the cursor into edgeWeights. It is advanced once per linked pair, in the
				// same order layout() appended the weights.
				final int[] i = new int[1];
				// calculate forces between nodes, inversely proportional to the
				// distance
				for (int j = this.nodeCount; --j >= 0;) {
					for (int k = this.nodeCount; --k >= j + 1;) {
						final int nodeA = order[j];
						final int nodeB = order[k];
						final int posA = nodeA << 1;
						final int posB = nodeB << 1;
						final int posAY = posA + 1;
						final int posBY = posB + 1;
						final int h = rowOffsets[nodeA - 1] + nodeB;
						float xDiff = positions[posA] - positions[posB];
						float yDiff = positions[posAY] - positions[posBY];
						// A zero difference becomes 1, so coincident nodes still get a direction.
						if (xDiff == 0) {
							xDiff = 1;
						}
						if (yDiff == 0) {
							yDiff = 1;
						}
						// Distances are truncated to whole units to index the table.
						final int lx = (int) (xDiff > 0 ? xDiff : -xDiff);
						final int ly = (int) (yDiff > 0 ? yDiff : -yDiff);
						final int xSign = xDiff > 0 ? 1 : -1;
						final int ySign = yDiff > 0 ? 1 : -1;
						int idx = (lx * 6 * LENGTH + ly * 6);
						// Pairs farther apart than the table covers use the values of cell (width,
						// height).
						if (idx >= arraySize) {
							idx = arraySize;
						}
						// calculate attracting forces
						if (((adjacency[h >> 5] >> (h & 0x1f)) & 1) != 0) {
							final float lenScale = Link
									.fromFixed(edgeWeights[i[0]++]);
							// Blends (a - b)·s + b: s = 0 gives slots 4/5, and s = 1 gives slots
							// 0/1.
							final int fx = (int) (((forceTable[idx] - forceTable[idx + 4])
									* lenScale + forceTable[idx + 4]) * xSign);
							final int fy = (int) (((forceTable[idx + 1] - forceTable[idx + 5])
									* lenScale + forceTable[idx + 5]) * ySign);
							// Equal and opposite forces on A and B. Storing them as int truncates
							// fractions toward zero.
							forces[posA] += fx;
							forces[posAY] += fy;
							forces[posB] -= fx;
							forces[posBY] -= fy;
						} else if (lx > cutoff && ly > cutoff) {
							// Unlinked pairs beyond the cutoff on both axes are skipped. Linked
							// pairs are never skipped.
							continue;
						} else {
							final int fx = (int) (forceTable[idx + 2] * xSign);
							final int fy = (int) (forceTable[idx + 3] * ySign);
							forces[posA] += fx;
							forces[posAY] += fy;
							forces[posB] -= fx;
							forces[posBY] -= fy;
						}
					}
				}
				// move nodes and reset forces
				for (int node = nodeCount; --node >= 0;) {
					final int nodeIndex = order[node];
					int k1 = nodeIndex << 1;
					// Each step is clamped to ±temperature, then the position is clamped to [0,
					// width]. For example, temperature 10 turns a force of -25 into -10.
					float forceX = forces[k1];
					if (forceX < 0) {
						forceX = -temperature < forceX ? forceX : -temperature;
					} else {
						forceX = temperature > forceX ? forceX : temperature;
					}
					positions[k1] += forceX;
					if (positions[k1] > width) {
						positions[k1] = width;
					} else if (positions[k1] < 0) {
						positions[k1] = 0;
					}
					// Forces are cleared here so the next iteration starts from zero.
					forces[k1] = 0;
					k1++;
					float f = forces[k1];
					if (f < 0) {
						f = -temperature < f ? f : -temperature;
					} else {
						f = temperature > f ? f : temperature;
					}
					positions[k1] += f;
					if (positions[k1] > height) {
						positions[k1] = height;
					} else if (positions[k1] < 0) {
						positions[k1] = 0;
					}
					forces[k1] = 0;
				}
				// anneal
				/* (lets cool with every iteration) */
				cool();
			}
		} else {
			final int processorCount = AppConfig.processorCount;
			// x & -x isolates the lowest set bit, which equals x only for powers of two: 8 & -8 =
			// 8, but 6 & -6 = 2.
			final boolean usePowerOfTwo = (processorCount & -processorCount) == processorCount;
			for (int iteration = numIterations; --iteration >= 0;) {
				final TracedThreadPool pool = new TracedThreadPool(
						AppConfig.processorCount, AppConfig.processorCount,
						TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue(AppConfig.processorCount),
						new NamedThreadFactory("OrganicLayout2D"),
						new ThreadPoolExecutor.CallerRunsPolicy());
				// The flag must be reset before this iteration's barrier trips.
				barrierAction.reset();
				for (int i = 0; i < AppConfig.processorCount; i++) {
					pool.execute(new ForceWorker(this, usePowerOfTwo, i));
				}
				try {
					// wait for the workers to start, then for them to finish
					barrier.await();
					barrier.await();
				} catch (final BrokenBarrierException e) {
					// proceed with the forces computed so far
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					pool.shutdown();
				}
				// move nodes and reset forces
				for (int node = nodeCount; --node >= 0;) {
					final int nodeIndex = order[node];
					int k1 = nodeIndex << 1;
					// Reading is done only after the second barrier, when no worker writes
					// anymore.
					float forceX = atomicForces.get(k1);
					if (forceX < 0) {
						forceX = -temperature < forceX ? forceX : -temperature;
					} else {
						forceX = temperature > forceX ? forceX : temperature;
					}
					positions[k1] += forceX;
					if (positions[k1] > width) {
						positions[k1] = width;
					} else if (positions[k1] < 0) {
						positions[k1] = 0;
					}
					atomicForces.set(k1, 0);
					k1++;
					float f = atomicForces.get(k1);
					if (f < 0) {
						f = -temperature < f ? f : -temperature;
					} else {
						f = temperature > f ? f : temperature;
					}
					positions[k1] += f;
					if (positions[k1] > height) {
						positions[k1] = height;
					} else if (positions[k1] < 0) {
						positions[k1] = 0;
					}
					atomicForces.set(k1, 0);
				}
				// anneal
				/* (lets cool with every iteration) */
				cool();
			}
		}
	}

	/** Number of force table cells per row, each cell holding six values */
	static final int LENGTH = 1000;

	/**
	 * In order to converge, the movement of nodes has to be limited the further
	 * a step is computed "into" a computation. This is simply done by
	 * multiplying the current temp (dampening factor) with a factor between 0
	 * and 1 after each iteration, never going below 1.
	 */
	private void cool() {
		// For example, 10 becomes 9.5 and then 9.025. The floor of 1 keeps every node able to move
		// at least one unit.
		temperature = 0.95f * temperature;
		if (temperature < 1) {
			temperature = 1;
		}
	}

	/**
	 * Applies resulting positions to the original nodes that the layout object
	 * got.
	 */
	public final void applyPositions() {
		int i = 0;
		for (final GraphNode n : nodes) {
			// nodes and order were both filled from the same sorted array, so order[i] is the
			// index of nodes[i].
			final int k = order[i++] << 1;
			n.setPosition(positions[k], positions[k + 1]);
		}
	}

}
