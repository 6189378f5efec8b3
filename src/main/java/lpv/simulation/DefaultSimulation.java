package lpv.simulation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lpv.simulation.injector.Injector;
import lpv.simulation.propagator.Propagator;

/**
 * The simulation the Run buttons perform: clear, inject geometry and light, downsample, then
 * propagate and sample the errors once per iteration, and dump the errors at the end.
 */
public class DefaultSimulation extends Simulation {

	private int iterations;
	private List<Injector> lightInjectors = new ArrayList<Injector>();
	private List<Injector> geometryInjectors = new ArrayList<Injector>();
	private Propagator propagator;

	public DefaultSimulation(int iterations) {
		this.iterations = iterations;
	}

	public void addLightInjectors(List<Injector> injectors) {
		lightInjectors.addAll(injectors);
	}

	public void addGeometryInjectors(List<Injector> injectors) {
		geometryInjectors.addAll(injectors);
	}

	public void setPropagator(Propagator propagator) {
		this.propagator = propagator;
	}

	/**
	 * The steps are built from the settings at the time of iterating, followed by any step added
	 * with addStep.
	 */
	@Override
	public Iterator<SimulationStep> iterator() {
		List<SimulationStep> steps = new ArrayList<SimulationStep>();
		steps.add(new ClearStep());
		steps.add(new GeometryInjectionStep(geometryInjectors));
		steps.add(new LightInjectionStep(lightInjectors));
		steps.add(new DownsampleStep());
		PropagationStep propagation = new PropagationStep(propagator);
		SampleErrorsStep sampleErrors = new SampleErrorsStep();
		for (int i = 0; i < iterations; i++) {
			steps.add(propagation);
			steps.add(sampleErrors);
		}
		steps.add(new DumpErrorsStep());
		Iterator<SimulationStep> added = super.iterator();
		while (added.hasNext()) {
			steps.add(added.next());
		}
		return steps.iterator();
	}

}
