package lpv.simulation;

import lpv.simulation.propagator.Propagator;
import lpv.simulator.Simulator;

/**
 * Propagates once with the given propagator, then flips the simulator's buffers.
 */
public class PropagationStep implements SimulationStep {

	private Propagator propagator;

	public PropagationStep(Propagator propagator) {
		this.propagator = propagator;
	}

	@Override
	public void run(Simulator simulator) {
		simulator.propagate(propagator);
		simulator.flip();
	}

}
