/*
 * Wraps Simulator.downsample as a step a Simulation can run in order.
 */
package lpv.simulation;

import lpv.simulator.Simulator;

public class DownsampleStep implements SimulationStep {

	@Override
	public void run(Simulator simulator) {
		simulator.downsample();
	}

}
