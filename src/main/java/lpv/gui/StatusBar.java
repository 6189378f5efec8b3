/*
 * A lowered-bevel panel holding one monospaced label. setStatus replaces the label's whole text,
 * and the panel's default flow layout sizes the label to fit it.
 */
package lpv.gui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class StatusBar extends JPanel {

	private JLabel label;

	public StatusBar() {
		super();
		label = new JLabel();
		add(label);
		label.setFont(Font.decode("Monospaced"));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		setBorder(new BevelBorder(BevelBorder.LOWERED));
	}

	public void setStatus(String status) {
		label.setText(status);
	}
}
