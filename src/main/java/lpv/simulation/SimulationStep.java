package lpv.simulation;

import lpv.simulator.Simulator;

/**
 * A simulation step in a simulation. May perform any operation on the simulator.
 */
public interface SimulationStep {
	
	/**
	 * Runs this step on the given simulator.
	 */
	public void run(Simulator simulator);

}
