/*
 * Injects into 7x6x5 LPVs with wall, centre, single-pixel and file injectors. It compares every
 * level 0 cell against an expected lobe, with the lit cells given as a lit[z][y][x] mask. Expected
 * lobes come from SH.clampedCosineLobe scaled by the injector's strength. The file test writes
 * dumps into a temporary folder and checks that they are summed, scaled, and refused when their
 * size differs.
 */
package lpv.simulation.injector;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InjectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Scales in place and returns the same vector, so the lobe passed in is changed.
	 */
	private static Vector4f scaled(Vector4f v, float s) {
		v.scale(s);
		return v;
	}

	/**
	 * Checks every level 0 cell: the named lit cells hold the lobe, all others zero.
	 */
	private static void assertOnly(LPV lpv, Vector4f lobe, boolean[][][] lit) {
		for (int z = 0; z < lpv.getDepth(0); z++)
			for (int y = 0; y < lpv.getHeight(0); y++)
				for (int x = 0; x < lpv.getWidth(0); x++) {
					// The mask is indexed z, y, x, the reverse of get's order, which matches its
					// [5][6][7] shape for a 7-wide, 6-high, 5-deep volume.
					Vector4f expected = lit[z][y][x] ? lobe : new Vector4f();
					assertEquals("cell " + x + "," + y + "," + z, expected, lpv.get(0, x, y, z));
				}
	}

	/**
	 * Sets column x in every row of every slice, which is the whole plane at that x.
	 */
	private static boolean[][][] plane(int x) {
		boolean[][][] lit = new boolean[5][6][7];
		for (boolean[][] slice : lit)
			for (boolean[] row : slice)
				row[x] = true;
		return lit;
	}

	@Test
	public void wallsFillTheirPlaneWithTheLobeTowardTheVolume() {
		LPV lpv = new LPV(7, 6, 5);
		new WallInjector.Left(1, 2).inject(lpv);
		assertOnly(lpv, scaled(SH.clampedCosineLobe(1, 0, 0), 2), plane(1));

		lpv = new LPV(7, 6, 5);
		new WallInjector.Right(1, 0.5f).inject(lpv);
		// The offset counts in from the right wall, so 1 gives x = 7 - 1 - 1 = 5, and the lobe
		// points back toward -x.
		assertOnly(lpv, scaled(SH.clampedCosineLobe(-1, 0, 0), 0.5f), plane(5));
	}

	@Test
	public void centerFillsTheCellsWithinTheRadiusOfTheCentre() {
		LPV lpv = new LPV(7, 6, 5);
		// The centre is (7/2, 6/2, 5/2) = (3, 3, 2) by integer division. Diagonal neighbours lie
		// at distance √2 or more, outside radius 1.
		new CenterInjector(1, 3).inject(lpv);
		boolean[][][] lit = new boolean[5][6][7];
		// Centre (3, 3, 2) and its six face neighbours.
		lit[2][3][3] = lit[2][3][2] = lit[2][3][4] = lit[2][2][3] = lit[2][4][3] = lit[1][3][3] = lit[3][3][3] = true;
		assertOnly(lpv, scaled(SH.clampedCosineLobe(0, 0, 0), 3), lit);
	}

	@Test
	public void singlePixelFillsOneCell() {
		LPV lpv = new LPV(7, 6, 5);
		// The first three arguments are the cell x, y, z, here the x = 6, z = 4 edge of the
		// volume.
		new SinglePixelInjector(6, 0, 4, 1.5f).inject(lpv);
		boolean[][][] lit = new boolean[5][6][7];
		lit[4][0][6] = true;
		assertOnly(lpv, scaled(SH.clampedCosineLobe(0, 0, 0), 1.5f), lit);
	}

	private File dump(String name, String text) throws IOException {
		File file = folder.newFile(name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void fileAddsTheDumpScaledAndRefusesAnotherSize() throws IOException {
		// Each dump line holds three cells of four values. Cells run x fastest, then y, then z, so
		// the first four values go to (0,0,0) and the last four to (2,1,1).
		File first = dump("a.lpv", "3,2,2\n"
				+ "1,2,3,4,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,5,6,7,8\n");
		File second = dump("b.lpv", "3,2,2\n"
				+ "1,1,1,1,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,0,0,0,0\n"
				+ "0,0,0,0,0,0,0,0,0,0,0,0\n");
		LPV lpv = new LPV(3, 2, 2);
		new FileInjector(2, first.getPath() + File.pathSeparator + second.getPath()).inject(lpv);
		// Both dumps are added and scaled by 2: (1 + 1) * 2 = 4 and (4 + 1) * 2 = 10.
		assertEquals(new Vector4f(4, 6, 8, 10), lpv.get(0, 0, 0, 0));
		assertEquals(new Vector4f(10, 12, 14, 16), lpv.get(0, 2, 1, 1));
		// A cell that is zero in both dumps stays zero.
		assertEquals(new Vector4f(), lpv.get(0, 1, 1, 1));

		try {
			// A 3x2x4 volume against a 3x2x2 dump is refused, and the message names the dump's
			// size.
			new FileInjector(1, first.getPath()).inject(new LPV(3, 2, 4));
			throw new AssertionError("A dump of another size was injected");
		} catch (RuntimeException expected) {
			assertEquals("Size of input LPV (3,2,2) does not match size of runtime.", expected.getMessage());
		}
	}
}
