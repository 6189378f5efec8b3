/*
 * Runs DefaultSimulation steps on a Simulator, both directly and through a SimulationThread. The
 * tests check that injected light spreads, that a geometry wall blocks it, that errors are sampled
 * once per iteration, and that the thread's completion handler runs even when a step throws.
 * simulation() builds a three-iteration run lit from the left wall with LeeSalzmanPropagator.
 * lightBehind builds a four-iteration run with CrytekSiggraphPropagator and optional blocker
 * walls.
 */
package lpv.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lpv.ErrorStore;
import lpv.simulation.injector.Injector;
import lpv.simulation.injector.WallInjector;
import lpv.simulation.propagator.CrytekSiggraphPropagator;
import lpv.simulation.propagator.LeeSalzmanPropagator;
import lpv.simulator.Simulator;

import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.Test;

public class DefaultSimulationTest {

	private static DefaultSimulation simulation() {
		// Three iterations, which later show up as three error samples.
		DefaultSimulation simulation = new DefaultSimulation(3);
		// Lights the x = 0 plane at strength 1.
		simulation.addLightInjectors(Arrays.<Injector>asList(new WallInjector.Left(0, 1)));
		simulation.addGeometryInjectors(Collections.<Injector>emptyList());
		simulation.setPropagator(new LeeSalzmanPropagator(4));
		return simulation;
	}

	/**
	 * Counts the columns of average-absolute-error data for accumulation, one per sample taken.
	 */
	private static int samples(Simulator simulator) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		simulator.getErrors().getData(dataset, "accumulation", EnumSet.of(ErrorStore.Type.aae));
		return dataset.getColumnCount();
	}

	@Test
	public void runPropagatesTheInjectedLightAndSamplesEachIteration() {
		Simulator simulator = new Simulator(8, 8, 8);
		// Left over from an earlier run: the simulation starts with a clear.
		simulator.sampleErrors();
		for (SimulationStep step : simulation()) {
			step.run(simulator);
		}
		// Light sits in the injected x = 0 plane and has reached x = 2, and a level 1 cell holds
		// light too, so the coarse levels are filled as well.
		assertTrue(simulator.getAccumulation().get(0, 0, 4, 4).x > 0);
		assertTrue(simulator.getAccumulation().get(0, 2, 4, 4).x > 0);
		assertTrue(simulator.getAccumulation().get(1, 1, 2, 2).x > 0);
		assertEquals(3, samples(simulator));
	}

	/**
	 * Returns the x component of level 0 cell (4,4,4), two cells past x = 2, after four
	 * iterations. Any blockers are injected as geometry, not light.
	 */
	private static float lightBehind(Injector... blockers) {
		Simulator simulator = new Simulator(8, 8, 8);
		DefaultSimulation simulation = new DefaultSimulation(4);
		simulation.addLightInjectors(Arrays.<Injector>asList(new WallInjector.Left(0, 1)));
		simulation.addGeometryInjectors(Arrays.asList(blockers));
		simulation.setPropagator(new CrytekSiggraphPropagator(4));
		for (SimulationStep step : simulation) {
			step.run(simulator);
		}
		return simulator.getAccumulation().get(0, 4, 4, 4).x;
	}

	@Test
	public void aBlockerWallKeepsTheLightFromTheCellsBehindIt() {
		assertTrue(lightBehind() > 1);
		// A geometry wall at x = 2, between the lit plane and x = 4, leaves exactly zero there.
		assertEquals(0, lightBehind(new WallInjector.Left(2, 5)), 0);
	}

	@Test
	public void threadRunsTheStepsThenItsCompletionHandler() throws InterruptedException {
		Simulator simulator = new Simulator(8, 8, 8);
		final CountDownLatch done = new CountDownLatch(1);
		SimulationThread thread = new SimulationThread(simulator, simulation(), 0);
		thread.addCompletionHandler(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		thread.start();
		// Bounds the wait so that a handler that never runs fails the test instead of hanging it.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals(3, samples(simulator));
	}

	@Test
	public void threadRunsItsCompletionHandlerWhenAStepThrows() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The only step throws at once.
		Simulation failing = new Simulation(new SimulationStep() {
			public void run(Simulator simulator) {
				throw new IllegalStateException("step failed on purpose");
			}
		});
		SimulationThread thread = new SimulationThread(new Simulator(4, 4, 4), failing, 0);
		// An empty handler absorbs the thrown exception, so only the completion handler's run is
		// checked.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
			}
		});
		thread.addCompletionHandler(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		thread.start();
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}
}
