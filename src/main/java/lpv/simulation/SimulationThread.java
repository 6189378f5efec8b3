package lpv.simulation;

import java.util.ArrayList;
import java.util.List;

import lpv.simulator.Simulator;

/**
 * Runs the steps of a simulation on a simulator in the background, pausing after each step, then
 * runs the completion handlers.
 */
public class SimulationThread extends Thread {

	private Simulator simulator;
	private Simulation simulation;
	private int delay;
	private List<Runnable> completionHandlers = new ArrayList<Runnable>();

	/**
	 * @param delay pause after each step, in milliseconds
	 */
	public SimulationThread(Simulator simulator, Simulation simulation, int delay) {
		this.simulator = simulator;
		this.simulation = simulation;
		this.delay = delay;
	}

	public void addCompletionHandler(Runnable handler) {
		completionHandlers.add(handler);
	}

	/**
	 * The handlers run also when a step throws, so a caller waiting for them is always released.
	 */
	@Override
	public void run() {
		try {
			for (SimulationStep step : simulation) {
				step.run(simulator);
				Thread.sleep(delay);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			for (Runnable handler : completionHandlers) {
				handler.run();
			}
		}
	}

}
