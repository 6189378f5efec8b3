package lpv.gui;

import javax.swing.JTextField;

/**
 * Marks the field while its text is not an integer.
 */
public class IntegerValidator extends FieldValidator {

	public IntegerValidator(JTextField field) {
		super(field);
	}

	@Override
	protected void parse(String text) {
		Integer.parseInt(text);
	}
}
