/*
 * Holds four same-sized LPV grids (two light buffers, an accumulation grid and a geometry grid)
 * and drives a propagation simulation across them. Injectors fill light into the first buffer or
 * geometry into the geometry grid. propagate hands every cell of every level to a Propagator, and
 * flip then swaps the two light buffers and counts the iteration. Injection, propagation, level
 * changes, clearing and downsampling notify Observable listeners with the simulator itself; flip
 * does not.
 */
package lpv.simulator;

import java.util.Observable;

import javax.vecmath.Point3i;

import lpv.ErrorStore;
import lpv.LPV;
import lpv.simulation.injector.Injector;
import lpv.simulation.propagator.Propagator;

public class Simulator extends Observable {
    /**
     * first takes injected light and is passed to the propagator before second; flip exchanges the
     * two.
     */
    private LPV first, second, accumulation;
    private int w, h, d, iteration;
    private LPV geometry;
    private ErrorStore errors;

    public Simulator(int w, int h, int d) {
        this.first = new LPV(w, h, d);
        this.second = new LPV(w, h, d);
        this.accumulation = new LPV(w, h, d);
        this.geometry = new LPV(w, h, d);
        this.errors = new ErrorStore();
        this.w = w;
        this.h = h;
        this.d = d;
        this.iteration = 0;
        // Registers the source name that sampleErrors later adds accumulation errors under.
        errors.registerSource("accumulation");
    }

    public void injectLight(Injector injector) {
        injector.inject(first);
        setChanged();
        notifyObservers(this);
    }

    public void injectGeometry(Injector injector) {
        injector.inject(geometry);
        setChanged();
        notifyObservers(this);
    }

    /**
     * Only the references are swapped, so no grid data is copied; the incremented iteration is
     * passed to later propagate calls.
     */
    public void flip() {
        LPV tmp = this.first;
        this.first = this.second;
        this.second = tmp;
        this.iteration++;
    }

    public void propagate(Propagator propagator) {
        // The current level is saved so the per-level loop can restore it, leaving the displayed
        // level unchanged.
        int oldLevel = accumulation.getLevel();
        int levels = accumulation.getLevels();
        for(int level = 0; level < levels; level++) {
            this.first.setLevel(level);
            this.second.setLevel(level);
            this.accumulation.setLevel(level);
            this.geometry.setLevel(level);
            // each level halves the grid size
            for(int x = 0; x < w >> level; x++) {
                for(int y = 0; y < h >> level; y++) {
                    for(int z = 0; z < d >> level; z++) {
                        propagator.propagate(this.first, this.second, this.accumulation, this.geometry, new Point3i(x, y, z), this.iteration);
                    }
                }
            }
        }
        this.first.setLevel(oldLevel);
        this.second.setLevel(oldLevel);
        this.accumulation.setLevel(oldLevel);
        this.geometry.setLevel(oldLevel);
        setChanged();
        notifyObservers(this);
    }

    public void setLevel(int level) {
        this.first.setLevel(level);
        this.second.setLevel(level);
        this.accumulation.setLevel(level);
        this.geometry.setLevel(level);
        setChanged();
        notifyObservers(this);
    }

    public void clear() {
        this.first.clear();
        this.second.clear();
        this.accumulation.clear();
        this.geometry.clear();
        this.errors.clear();
        setChanged();
        notifyObservers(this);
        // Resetting the counter makes the next propagation after a clear start again at iteration
        // zero.
        this.iteration = 0;
    }

    public LPV getFirst() {
        return this.first;
    }

    public LPV getSecond() {
        return this.second;
    }

    public LPV getAccumulation() {
        return this.accumulation;
    }

    public LPV getGeometry() {
        return this.geometry;
    }

    public void downsample() {
        this.first.downsample();
        this.second.downsample();
        this.accumulation.downsample();
        this.geometry.downsample();
        setChanged();
        notifyObservers(this);
    }

    public void sampleErrors() {
        errors.add("accumulation", accumulation.getError());
    }

    public void dumpErrors() {
        errors.dump();
    }

    public ErrorStore getErrors() {
        return errors;
    }
}
