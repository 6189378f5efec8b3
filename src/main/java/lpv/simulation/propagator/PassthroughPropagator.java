package lpv.simulation.propagator;

import javax.vecmath.Point3i;

import lpv.LPV;

/**
 * This propagator uses another propagator, but provides a "setPropagator(propagator)" method
 * so propagators can be hot-swapped.
 */
public class PassthroughPropagator implements Propagator {
    private Propagator propagator;
    
    /**
     * Until setPropagator is given a non-null propagator, propagate throws NullPointerException.
     */
    public PassthroughPropagator() {
        propagator = null;
    }
    
    public PassthroughPropagator(Propagator propagator) {
        this.propagator = propagator;
    }
    
    public void setPropagator(Propagator propagator) {
        this.propagator = propagator;
    }

    @Override
    public void propagate(LPV in, LPV out, LPV acc, LPV geometry, Point3i pos, int iteration) {
        // Forwards every argument unchanged; a swap takes effect on the next call.
        propagator.propagate(in, out, acc, geometry, pos, iteration);
    }
    
}
