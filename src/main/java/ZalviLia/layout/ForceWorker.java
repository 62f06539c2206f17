package ZalviLia.layout;

import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;

import java.util.concurrent.BrokenBarrierException;

/**
 * Runnable force worker that determines force values for specific nodes
 * depending on their attraction or repelling (edges).
 * 
 */
final class ForceWorker implements Runnable {

	/** Host layout algorithm */
	private OrganicLayout layout = null;

	/**
	 * Whether the processor count is a power of two, so that a mask can be
	 * used instead of the slower modulo when distributing rows to workers.
	 */
	private boolean useMask = false;

	/** Worker number for synchronization */
	private int workerIndex = 0;

	/**
	 * Creates a new parallelized force worker for the supplied layout that
	 * performs calculations for the rows assigned to its worker number.
	 * 
	 * @param layout
	 *            host layout algorithm
	 * @param usePowerOfTwo
	 *            whether rows are distributed by mask instead of modulo
	 * @param workerIndex
	 *            worker number
	 */
	ForceWorker(final OrganicLayout layout, final boolean usePowerOfTwo,
			final int workerIndex) {
		super();
		this.layout = layout;
		this.useMask = usePowerOfTwo;
		this.workerIndex = workerIndex;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Calculates node to node forces.
	 */
	@Override
	public final void run() {
		try {
			// wait for other threads to start at the same time
			layout.barrier.await();

			try {
				// calculate forces between nodes, inversely proportional to the
				// distance
				int j = layout.nodeCount;
				// Each worker keeps its own cursor into edgeWeights, so it must also advance past
				// the weights of rows handled by other workers.
				final int[] i = new int[1];
				if (useMask) {
					while (--j >= 0) {
						// For a power-of-two count p, j & (p - 1) equals j % p; for example, p = 4
						// and j = 13 give 1. Rows go round-robin across workers.
						if ((j & AppConfig.processorCount - 1) == workerIndex) {
							for (int k = layout.nodeCount; --k >= j + 1;) {
								applyForce(layout.order[j], layout.order[k], i);
							}
						} else {
							// degrees[j] is the number of linked pairs in row j. Adding it keeps
							// the cursor aligned with the next row this worker handles.
							i[0] += layout.degrees[j];
						}
					}
				} else {
					while (--j >= 0) {
						if (j % AppConfig.processorCount == workerIndex) {
							for (int k = layout.nodeCount; --k >= j + 1;) {
								applyForce(layout.order[j], layout.order[k], i);
							}
						} else {
							i[0] += layout.degrees[j];
						}
					}
				}
			} finally {
				// Kept in finally so the main thread's second await is reached even if the force
				// loop throws.
				layout.barrier.await();
			}
		} catch (final BrokenBarrierException e) {
			// barrier broken, nothing left to do
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Calculate and apply the resulting force acting between nodeA and nodeB
	 * resulting from their distance and the mutual influence.
	 * 
	 * @param nodeA
	 *            first node index
	 * @param nodeB
	 *            second node index
	 * @param i
	 *            weight/proportion index
	 */
	private void applyForce(final int nodeA, final int nodeB, final int[] i) {
		// Same computation as the serial path in OrganicLayout.iterate. A node can occur in rows
		// owned by different workers, so the adds are atomic.
		final int posA = nodeA << 1;
		final int posB = nodeB << 1;
		final int posAY = posA + 1;
		final int posBY = posB + 1;
		final int h = layout.rowOffsets[nodeA - 1] + nodeB;
		float xDiff = layout.positions[posA] - layout.positions[posB];
		float yDiff = layout.positions[posAY] - layout.positions[posBY];
		if (xDiff == 0) {
			xDiff = 1;
		}
		if (yDiff == 0) {
			yDiff = 1;
		}
		final int lx = (int) (xDiff > 0 ? xDiff : -xDiff);
		final int ly = (int) (yDiff > 0 ? yDiff : -yDiff);
		final int xSign = xDiff > 0 ? 1 : -1;
		final int ySign = yDiff > 0 ? 1 : -1;
		int idx = (lx * 6 * OrganicLayout.LENGTH + ly * 6);
		if (idx >= layout.arraySize) {
			idx = layout.arraySize;
		}
		if (((layout.adjacency[h >> 5] >> (h & 0x1f)) & 1) != 0) {
			final float lenScale = Link.fromFixed(layout.edgeWeights[i[0]++]);
			final int fx = (int) (((layout.forceTable[idx] - layout.forceTable[(idx + 4)])
					* lenScale + layout.forceTable[(idx + 4)]) * xSign);
			final int fy = (int) (((layout.forceTable[(idx + 1)] - layout.forceTable[(idx + 5)])
					* lenScale + layout.forceTable[(idx + 5)]) * ySign);
			layout.atomicForces.getAndAdd(posA, fx);
			layout.atomicForces.getAndAdd(posAY, fy);
			layout.atomicForces.getAndAdd(posB, -fx);
			layout.atomicForces.getAndAdd(posBY, -fy);
		} else {
			// Only unlinked pairs beyond the cutoff on both axes are skipped; linked pairs always
			// contribute.
			if (lx > layout.cutoff && ly > layout.cutoff) {
				return;
			}
			final int fx = (int) (layout.forceTable[idx + 2] * xSign);
			final int fy = (int) (layout.forceTable[idx + 3] * ySign);
			layout.atomicForces.getAndAdd(posA, fx);
			layout.atomicForces.getAndAdd(posAY, fy);
			layout.atomicForces.getAndAdd(posB, -fx);
			layout.atomicForces.getAndAdd(posBY, -fy);
		}
	}
}
