package lpv.gui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that gives its field a warning background while the text does not parse, and
 * the field's normal background when it does.
 */
public abstract class FieldValidator implements DocumentListener {

	private static final Color WARNING = new Color(255, 200, 200);

	private JTextField field;
	private Color normal;

	public FieldValidator(JTextField field) {
		this.field = field;
		this.normal = field.getBackground();
	}

	/**
	 * Throws NumberFormatException when the text does not parse.
	 */
	protected abstract void parse(String text);

	private void validate() {
		try {
			parse(field.getText());
			field.setBackground(normal);
		} catch (NumberFormatException e) {
			field.setBackground(WARNING);
		}
	}

	public void insertUpdate(DocumentEvent e) {
		validate();
	}

	public void removeUpdate(DocumentEvent e) {
		validate();
	}

	public void changedUpdate(DocumentEvent e) {
		validate();
	}
}
