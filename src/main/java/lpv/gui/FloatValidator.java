package lpv.gui;

import javax.swing.JTextField;

/**
 * Marks the field while its text is not a float.
 */
public class FloatValidator extends FieldValidator {

	public FloatValidator(JTextField field) {
		super(field);
	}

	@Override
	protected void parse(String text) {
		Float.parseFloat(text);
	}
}
