/*
 * Wraps the simulator's clear call as a step a Simulation runs.
 */
package lpv.simulation;

import lpv.simulator.Simulator;

/**
 * Clears the simulator.
 */
public class ClearStep implements SimulationStep {

	@Override
	public void run(Simulator simulator) {
		simulator.clear();
	}

}
