package lpv.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A simulation configuration with several simulation steps.
 */
public class Simulation implements Iterable<SimulationStep> {
	
	/**
	 * Steps run in insertion order; the same step may appear more than once.
	 */
	private ArrayList<SimulationStep> steps;

	/**
	 * Constructor - creates a new empty simulation.
	 */
	public Simulation() {
		steps = new ArrayList<SimulationStep>();
	}

	/**
	 * Constructor - creates a new simulation and adds the simulation
	 * steps specified.
	 */
	public Simulation(SimulationStep... steps) {
		// Copied, so later writes to the caller's array do not change the simulation.
		this.steps = new ArrayList<SimulationStep>(Arrays.asList(steps));
	}

	/**
	 * Constructor - creates a new simulation and adds the simulation
	 * steps specified within the collection.
	 */
	public Simulation(Collection<? extends SimulationStep> steps) {
		this.steps = new ArrayList<SimulationStep>(steps);
	}

	/**
	 * Adds a simulation step to the simulation.
	 */
	public void addStep(SimulationStep step) {
		steps.add(step);
	}

	/**
	 * Returns an iterator over a copy of the steps in the simulation.
	 */
	public Iterator<SimulationStep> iterator() {
		// Iterating a copy lets steps be added during a run without
		// ConcurrentModificationException; that pass does not see them.
		return new ArrayList<SimulationStep>(steps).iterator();
	}

}
