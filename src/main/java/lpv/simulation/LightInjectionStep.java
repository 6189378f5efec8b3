package lpv.simulation;

import java.util.List;

import lpv.simulation.injector.Injector;
import lpv.simulator.Simulator;

/**
 * Injects every injector of the list, in order, into the simulator's light volume.
 */
public class LightInjectionStep implements SimulationStep {

	private List<Injector> injectors;

	public LightInjectionStep(List<Injector> injectors) {
		this.injectors = injectors;
	}

	@Override
	public void run(Simulator simulator) {
		for (Injector injector : injectors) {
			simulator.injectLight(injector);
		}
	}

}
