/*
 * Tests the multi-level volume. It checks the level sizes that come from halving, the box average
 * that downsample carries down the levels, the error metric after a coarse cell is changed, clear,
 * and how a Volume handles reads and writes outside its bounds. Each test builds a fresh LPV or
 * Volume. It reaches cells through get, which returns a Vector4f that the test changes in place.
 */
package lpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Vector4f;

import org.junit.Test;

public class LPVTest {

	@Test
	public void levelsHalveEveryDimensionDownToTheSmallest() {
		LPV lpv = new LPV(64, 32, 20);
		assertEquals(5, lpv.getLevels());
		// Integer halving turns depth 5 into 2, then 1. The list ends at the level where depth
		// reaches 1, which makes five levels.
		int[][] sizes = { {64, 32, 20}, {32, 16, 10}, {16, 8, 5}, {8, 4, 2}, {4, 2, 1} };
		for (int l = 0; l < sizes.length; l++) {
			assertEquals(sizes[l][0], lpv.getWidth(l));
			assertEquals(sizes[l][1], lpv.getHeight(l));
			assertEquals(sizes[l][2], lpv.getDepth(l));
		}
	}

	@Test
	public void downsampleCarriesLevelZeroToTheCoarsestAsBoxAverage() {
		LPV lpv = new LPV(8, 8, 8);
		lpv.get(0, 7, 0, 5).set(512, 0, -1024, 0);
		lpv.downsample();
		// Level 0 cell (7,0,5) falls in level 1 cell (3,0,2), which averages eight cells: 512/8 =
		// 64. The level 3 cell averages all 512 level 0 cells: 512/512 = 1 and -1024/512 = -2.
		assertEquals(new Vector4f(64, 0, -128, 0), lpv.get(1, 3, 0, 2));
		assertEquals(new Vector4f(1, 0, -2, 0), lpv.get(3, 0, 0, 0));
	}

	@Test
	public void errorIsZeroAfterDownsampleAndNotOnceACoarseCellChanges() {
		LPV lpv = new LPV(8, 8, 8);
		lpv.get(0, 1, 2, 3).set(4, 1, 0, 2);
		lpv.downsample();
		ErrorMetric error = lpv.getError();
		// Straight after downsample, every coarse cell equals the average of the cells below it,
		// so no error is measured.
		assertEquals(0, error.cumulativeAbsoluteError, 0);
		assertEquals(0, error.maxRelativeError, 0);

		lpv.get(2, 1, 0, 1).add(new Vector4f(0, 0, 0.5f, 0));
		error = lpv.getError();
		assertEquals(0.5f, error.maxAbsoluteError, 1e-6f);
		// The changed cell is off by 0.5 and the level above it, which averages eight such cells,
		// by 0.0625; 8x8x8 has coarse levels of 64, 8 and 1 cells.
		assertEquals(0.5625f, error.cumulativeAbsoluteError, 1e-6f);
		// The average divides by the coarse cells alone, 64 + 8 + 1 = 73, so level 0 cells do not
		// count.
		assertEquals(0.5625f / 73, error.averageAbsoluteError, 1e-6f);
	}

	@Test
	public void clearZeroesEveryLevel() {
		LPV lpv = new LPV(4, 4, 4);
		lpv.get(0, 3, 3, 3).set(1, 2, 3, 4);
		lpv.downsample();
		lpv.clear();
		// Of these origin cells, only the single cell of the last level received the written value
		// through downsample, so the written level 0 cell is also checked afterwards.
		for (int l = 0; l < lpv.getLevels(); l++) {
			assertEquals(new Vector4f(), lpv.get(l, 0, 0, 0));
		}
		assertEquals(new Vector4f(), lpv.get(0, 3, 3, 3));
	}

	@Test
	public void readsOutsideAVolumeAreZeroAndWritesThereAreLost() {
		Volume volume = new Volume(2, 2, 2);
		// An out-of-range get still returns a vector, so set and add on it don't throw.
		volume.get(-1, 0, 0).set(1, 1, 1, 1);
		volume.get(0, 2, 0).add(new Vector4f(1, 1, 1, 1));
		assertEquals(new Vector4f(), volume.get(-1, 0, 0));
		assertEquals(new Vector4f(), volume.get(0, 2, 0));
		// Every in-range cell stays zero, so neither lost write landed on a neighbouring cell.
		for (int z = 0; z < 2; z++)
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 2; x++)
					assertTrue(volume.get(x, y, z).equals(new Vector4f()));
	}
}
