package lpv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.SH;
import lpv.simulation.injector.Injector;

import org.junit.Test;

public class InjectorDialogTest {

	@Test
	public void okReturnsTheChosenInjectorFromTheTypedFields() {
		InjectorDialog dialog = new InjectorDialog(null);
		Components.first(dialog, JComboBox.class).setSelectedItem("Single pixel");
		// The cards come in InjectorType order: two wall cards with two fields, the blob card with
		// two, then the single pixel card's x, y, z and multiplier.
		List<JTextField> fields = Components.all(dialog, JTextField.class);
		fields.get(6).setText("1");
		fields.get(7).setText("2");
		fields.get(8).setText("3");
		fields.get(9).setText("0.5");
		Components.button(dialog, "OK").doClick();

		Injector injector = dialog.getInjector();
		LPV lpv = new LPV(4, 4, 4);
		injector.inject(lpv);
		Vector4f expected = SH.clampedCosineLobe(0, 0, 0);
		expected.scale(0.5f);
		assertEquals(expected, lpv.get(0, 1, 2, 3));
		assertEquals("Single pixel (1, 2, 3, strength 0.5)", injector.toString());
	}

	@Test
	public void cancelReturnsNull() {
		InjectorDialog dialog = new InjectorDialog(null);
		Components.button(dialog, "Cancel").doClick();
		assertNull(dialog.getInjector());
	}
}
