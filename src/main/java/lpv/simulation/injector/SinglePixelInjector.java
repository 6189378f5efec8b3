/*
 * Adds a strength-scaled lobe to one level 0 cell fixed at construction; each inject call adds
 * again.
 */
package lpv.simulation.injector;

import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;

/**
 * Adds the isotropic lobe, scaled by strength, to one level 0 cell.
 */
public class SinglePixelInjector implements Injector {

	private int x, y, z;
	private float strength;

	public SinglePixelInjector(int x, int y, int z, float strength) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.strength = strength;
	}

	public void inject(LPV volume) {
		Vector4f lobe = SH.clampedCosineLobe(0, 0, 0);
		lobe.scale(strength);
		// With strength 2, every coefficient added is twice the lobe's.
		volume.get(0, x, y, z).add(lobe);
	}

	@Override
	public String toString() {
		return "Single pixel (" + x + ", " + y + ", " + z + ", strength " + strength + ")";
	}

}
