/*
 * Base for settings panels that each build one configured Injector.
 */
package lpv.gui.card;

import javax.swing.JPanel;

import lpv.simulation.injector.Injector;

public abstract class InjectorCard extends JPanel {

	public abstract Injector createInjector();

}
