package lpv.gui.card;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lpv.simulation.injector.CenterInjector;
import lpv.simulation.injector.Injector;

/**
 * Card that builds a CenterInjector from a radius and a multiplier.
 */
public class CenterInjectorCard extends InjectorCard {

	private JTextField radiusField;
	private JTextField strengthField;

	public CenterInjectorCard() {

		JPanel contents = new JPanel();
		contents.setLayout(new GridLayout(0, 2, 5, 5));

		contents.add(new JLabel("Radius: "));
		contents.add(radiusField = new JTextField("4", 10));

		contents.add(new JLabel("Multiplier: "));
		contents.add(strengthField = new JTextField("1.0", 10));

		add(contents);

	}

	/**
	 * Shows a message and returns null if a field does not parse.
	 */
	public Injector createInjector() {
		try {
			int radius = Integer.parseInt(radiusField.getText());
			float strength = Float.parseFloat(strengthField.getText());
			return new CenterInjector(radius, strength);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Invalid input. " + e.getMessage());
			return null;
		}
	}

}
