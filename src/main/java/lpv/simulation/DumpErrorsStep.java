package lpv.simulation;

import lpv.simulator.Simulator;

/**
 * Makes the simulator dump its errors.
 */
public class DumpErrorsStep implements SimulationStep {

	@Override
	public void run(Simulator simulator) {
		// Holds no state, so one instance can be reused.
		simulator.dumpErrors();
	}

}
