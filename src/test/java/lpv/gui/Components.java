/*
 * Walks a Swing container tree depth first, so that tests can pick components by type or by button
 * text.
 */
package lpv.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Finds components in a Swing tree for the tests, in layout order.
 */
class Components {

	/**
	 * Each match is listed before its own descendants, so a container that matches comes ahead of
	 * the components it holds.
	 */
	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing matches, because the list is empty.
	 */
	static <T> T first(Container root, Class<T> type) {
		return all(root, type).get(0);
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("No button " + text);
	}
}
