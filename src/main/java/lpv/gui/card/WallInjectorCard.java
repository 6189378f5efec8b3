package lpv.gui.card;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lpv.simulation.injector.Injector;

/**
 * Card with the offset and multiplier of a wall injector; subclasses choose the wall.
 */
public abstract class WallInjectorCard extends InjectorCard {

	private JTextField offsetField;
	private JTextField strengthField;

	public WallInjectorCard() {

		JPanel contents = new JPanel();
		contents.setLayout(new GridLayout(0, 2, 5, 5));

		contents.add(new JLabel("Offset: "));
		contents.add(offsetField = new JTextField("0", 10));

		contents.add(new JLabel("Multiplier: "));
		contents.add(strengthField = new JTextField("1.0", 10));

		add(contents);

	}

	protected abstract Injector createInjector(int offset, float strength);

	/**
	 * Shows a message and returns null if a field does not parse.
	 */
	public Injector createInjector() {
		try {
			int offset = Integer.parseInt(offsetField.getText());
			float strength = Float.parseFloat(strengthField.getText());
			return createInjector(offset, strength);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Invalid input. " + e.getMessage());
			return null;
		}
	}

}
