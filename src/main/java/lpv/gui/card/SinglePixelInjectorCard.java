/*
 * Collects a cell position and a multiplier in four text fields and turns them into a
 * SinglePixelInjector when asked. The fields start at cell (0, 0, 0) and multiplier 1.0, and the
 * parsed position is passed on as typed.
 */
package lpv.gui.card;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lpv.simulation.injector.Injector;
import lpv.simulation.injector.SinglePixelInjector;

/**
 * Card that builds a SinglePixelInjector from a cell position and a multiplier.
 */
public class SinglePixelInjectorCard extends InjectorCard {

	private JTextField xField;
	private JTextField yField;
	private JTextField zField;
	private JTextField strengthField;

	public SinglePixelInjectorCard() {

		JPanel contents = new JPanel();
		// Zero rows and two columns make the grid grow one row per label and field pair, with 5
		// pixel gaps.
		contents.setLayout(new GridLayout(0, 2, 5, 5));

		contents.add(new JLabel("X: "));
		contents.add(xField = new JTextField("0", 10));
		contents.add(new JLabel("Y: "));
		contents.add(yField = new JTextField("0", 10));
		contents.add(new JLabel("Z: "));
		contents.add(zField = new JTextField("0", 10));

		contents.add(new JLabel("Multiplier: "));
		contents.add(strengthField = new JTextField("1.0", 10));

		add(contents);

	}

	/**
	 * Shows a message and returns null if a field does not parse.
	 */
	public Injector createInjector() {
		try {
			// Parsing stops at the first bad field; for example, Y set to 1.5 throws before Z or
			// the multiplier is read, and the message names that text.
			int x = Integer.parseInt(xField.getText());
			int y = Integer.parseInt(yField.getText());
			int z = Integer.parseInt(zField.getText());
			float strength = Float.parseFloat(strengthField.getText());
			return new SinglePixelInjector(x, y, z, strength);
		} catch (NumberFormatException e) {
			// The null return is what InjectorDialog stores when the input is rejected.
			JOptionPane.showMessageDialog(this, "Invalid input. " + e.getMessage());
			return null;
		}
	}

}
