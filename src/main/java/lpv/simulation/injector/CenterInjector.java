package lpv.simulation.injector;

import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;

/**
 * Adds the isotropic lobe, scaled by strength, to every level 0 cell within radius cells of the
 * centre (w/2, h/2, d/2).
 */
public class CenterInjector implements Injector {

	private int radius;
	private float strength;

	public CenterInjector(int radius, float strength) {
		this.radius = radius;
		this.strength = strength;
	}

	public void inject(LPV volume) {
		Vector4f lobe = SH.clampedCosineLobe(0, 0, 0);
		lobe.scale(strength);
		int cx = volume.getWidth(0) / 2;
		int cy = volume.getHeight(0) / 2;
		int cz = volume.getDepth(0) / 2;
		for (int z = cz - radius; z <= cz + radius; z++) {
			for (int y = cy - radius; y <= cy + radius; y++) {
				for (int x = cx - radius; x <= cx + radius; x++) {
					int dx = x - cx, dy = y - cy, dz = z - cz;
					// Cells outside the volume read as a new vector, so adding there is lost.
					if (dx*dx + dy*dy + dz*dz <= radius*radius) {
						volume.get(0, x, y, z).add(lobe);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return "Centered blob (radius " + radius + ", strength " + strength + ")";
	}

}
