package ZalviLia.preferences;

/** These numbers represent different types of treemap layout available in the application.
 */
public enum TreemapLayout
{
	/** Binary tree layout. */
	BINARY_TREE,

	/** "Pivot by middle (PM)". */
	PIVOT_BY_MIDDLE,

	/** "Pivot by size (PS)". */
	PIVOT_BY_SIZE,

	/** "Pivot by split size". */
	PIVOT_BY_SPLIT_SIZE,

	/** Slice and dice layout. */
	SLIZE,

	/** Squarified layout. */
	SQUARIFIED,

	/** Strip treemap layout. */
	STRIP_TREE_MAP;
}
