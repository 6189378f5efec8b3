/*
 * Checks that BenjaminThautPropagator carries light into an 8x8x8 volume from a left wall as well
 * as from a bottom wall. propagate injects once, then does four rounds of propagate and flip.
 */
package lpv.simulation.propagator;

import static org.junit.Assert.assertTrue;

import lpv.LPV;
import lpv.SH;
import lpv.simulation.injector.Injector;
import lpv.simulation.injector.WallInjector;
import lpv.simulator.Simulator;

import org.junit.Test;

public class BenjaminThautPropagatorTest {

	private static Simulator propagate(Injector wall) {
		Simulator simulator = new Simulator(8, 8, 8);
		simulator.injectLight(wall);
		for (int i = 0; i < 4; i++) {
			simulator.propagate(new BenjaminThautPropagator(4));
			simulator.flip();
		}
		return simulator;
	}

	@Test
	public void leftWallReachesIntoTheVolumeAsABottomWallDoes() {
		// Lights the y = 0 plane with a lobe pointing toward +y.
		Injector bottom = new Injector() {
			public void inject(LPV volume) {
				for (int z = 0; z < 8; z++)
					for (int x = 0; x < 8; x++)
						volume.get(0, x, 0, z).add(SH.clampedCosineLobe(0, 1, 0));
			}
		};
		// Both probes sit two cells in from their own wall, at (4,2,4) and (2,4,4).
		assertTrue(propagate(bottom).getAccumulation().get(0, 4, 2, 4).x > 0.1f);
		assertTrue(propagate(new WallInjector.Left(0, 1)).getAccumulation().get(0, 2, 4, 4).x > 0.1f);
	}
}
