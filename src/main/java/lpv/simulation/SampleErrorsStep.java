package lpv.simulation;

import lpv.simulator.Simulator;

/**
 * Makes the simulator sample its errors.
 */
public class SampleErrorsStep implements SimulationStep {

	@Override
	public void run(Simulator simulator) {
		// Holds no state, so one instance can be reused.
		simulator.sampleErrors();
	}

}
