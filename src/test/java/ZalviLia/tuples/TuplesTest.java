package ZalviLia.tuples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tuples that carry the parsed report data order by class name, then hash, from either side.
 */
class TuplesTest {

	@Test
	void mixedTuplesCompareTheSameFromEitherSide() {
		final List<Pair> tuples = List.of(Link.pair("a", "b"), Link.triple("a", "b", "c"), Link.quad("a", "b", "c", "d"),
				new Quint("a", "b", "c", "d", "e"), new Sextuple("a", "b", "c", "d", "e", "f"));
		for (final Pair a : tuples)
			for (final Pair b : tuples)
				assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)), a + " against " + b);
	}
}
