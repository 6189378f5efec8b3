package lpv.simulation.injector;

import lpv.LPV;

/**
 * A class that injects data into an LPV.
 */
public interface Injector {
	
	/**
	 * Injects data into the specified volume.
	 */
	public void inject(LPV volume);

}
