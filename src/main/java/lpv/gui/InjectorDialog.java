/*
 * Builds one card per InjectorType value by reflection and stacks them in a CardLayout panel, each
 * keyed by its type's name. A combo box holding the same names switches the visible card. Because
 * the combo box and the cards array both follow the order of InjectorType.values(), OK uses the
 * selected index to find the card whose createInjector result is kept. Both buttons dispose the
 * dialog, so callers read getInjector once the modal dialog is closed.
 */
package lpv.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import lpv.gui.card.InjectorCard;
import lpv.gui.card.InjectorType;
import lpv.simulation.injector.Injector;

/**
 * Modal dialog that lets the user pick an injector type, fill in its card and confirm. The
 * injector is null unless OK was pressed on a card that built one.
 */
public class InjectorDialog extends JDialog {

	private InjectorCard[] cards;
	private JComboBox typeComboBox;
	private Injector injector;

	public InjectorDialog(JFrame owner) {
		super(owner, "Add injector", true);
		injector = null;
		setLayout(new BorderLayout());

		InjectorType[] types = InjectorType.values();
		String[] names = new String[types.length];
		cards = new InjectorCard[types.length];
		final CardLayout cardLayout = new CardLayout();
		final JPanel cardPanel = new JPanel(cardLayout);
		for (int i = 0; i < types.length; i++) {
			names[i] = types[i].name;
			try {
				// Each card class needs an accessible no-argument constructor; a reflection
				// failure is rethrown unchecked, so the dialog cannot be built at all.
				cards[i] = types[i].cardClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			cardPanel.add(cards[i], names[i]);
		}

		add(typeComboBox = new JComboBox(names), BorderLayout.NORTH);
		typeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The selected item is a type name, the same key its card was added under, so the
				// matching card is shown.
				cardLayout.show(cardPanel, (String) typeComboBox.getSelectedItem());
			}
		});
		add(cardPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton, cancelButton;
		buttonPanel.add(okButton = new JButton("OK"));
		buttonPanel.add(cancelButton = new JButton("Cancel"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A card whose fields do not parse returns null, which is stored, and the dialog
				// still closes.
				injector = cards[typeComboBox.getSelectedIndex()].createInjector();
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				injector = null;
				dispose();
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(owner);
	}

	public Injector getInjector() {
		return injector;
	}
}
