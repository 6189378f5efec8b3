package lpv.simulation.propagator;

import javax.vecmath.Point3i;

import lpv.LPV;

/**
 * Called once per cell at pos; implementations here overwrite or rebuild out at pos and add into
 * acc.
 */
public interface Propagator {
    /**
     * Propagate the incoming samples
     * @param in: the in LPV volume
     * @param out: the out LPV volume (write out here)
     * @param acc: the accumulate LPV volume
     * @param geometry: the global geometry volume
     * @param pos: the sample position inside the LPV
     * @param iteration: the current iteration of the propagation inside the LPV
     */
    void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration);
}
