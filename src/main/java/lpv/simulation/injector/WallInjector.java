package lpv.simulation.injector;

import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;

/**
 * Adds a cosine lobe, scaled by strength, to every cell of one x plane of level 0.
 */
public abstract class WallInjector implements Injector {

	protected int offset;
	protected float strength;

	protected WallInjector(int offset, float strength) {
		this.offset = offset;
		this.strength = strength;
	}

	protected void inject(LPV volume, int x, Vector4f lobe) {
		lobe.scale(strength);
		for (int z = 0; z < volume.getDepth(0); z++) {
			for (int y = 0; y < volume.getHeight(0); y++) {
				volume.get(0, x, y, z).add(lobe);
			}
		}
	}

	/**
	 * Lights the plane x = offset toward +x.
	 */
	public static class Left extends WallInjector {

		public Left(int offset, float strength) {
			super(offset, strength);
		}

		public void inject(LPV volume) {
			inject(volume, offset, SH.clampedCosineLobe(1, 0, 0));
		}

		@Override
		public String toString() {
			return "Left wall injector (offset " + offset + ", strength " + strength + ")";
		}
	}

	/**
	 * Lights the plane x = width - 1 - offset toward -x.
	 */
	public static class Right extends WallInjector {

		public Right(int offset, float strength) {
			super(offset, strength);
		}

		public void inject(LPV volume) {
			inject(volume, volume.getWidth(0) - 1 - offset, SH.clampedCosineLobe(-1, 0, 0));
		}

		@Override
		public String toString() {
			return "Right wall injector (offset " + offset + ", strength " + strength + ")";
		}
	}

}
