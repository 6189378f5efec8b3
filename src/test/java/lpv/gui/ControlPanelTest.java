/*
 * Drives a ControlPanel the way a user would, through its combo box, text fields and buttons, and
 * checks the simulator state and the error charts that result. The tests find components with
 * Components and reach the text fields by index: index 1 is the factor field and index 2 is the
 * iterations field. Every panel is built with a null first argument and a scale of 1.
 */
package lpv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lpv.simulator.Simulator;

import org.jfree.chart.ChartPanel;
import org.junit.Test;

public class ControlPanelTest {

	/**
	 * Sums the absolute x component of level 0 accumulation over an 8x8x8 volume. The x = 0 plane
	 * is left out, so the sum is positive only if light lies beyond that plane.
	 */
	private static float light(Simulator simulator) {
		float sum = 0;
		for (int z = 0; z < 8; z++)
			for (int y = 0; y < 8; y++)
				for (int x = 1; x < 8; x++)
					sum += Math.abs(simulator.getAccumulation().get(0, x, y, z).x);
		return sum;
	}

	@Test
	public void everyPropagatorCarriesTheInjectedLightAndSetsTheFactorField() {
		Simulator simulator = new Simulator(8, 8, 8);
		ControlPanel panel = new ControlPanel(null, simulator, new ScaleManager(1));
		JComboBox combo = Components.first(panel, JComboBox.class);
		JTextField factorField = Components.all(panel, JTextField.class).get(1);
		// Each propagator type starts from Clear, so light left over from the type before it
		// cannot make the check pass.
		for (PropagatorType type : PropagatorType.values()) {
			combo.setSelectedItem(type);
			// The factor field is enabled exactly when the selected type supports a factor.
			assertEquals(type.name(), type.supportsFactor(), factorField.isEnabled());
			Components.button(panel, "Clear").doClick();
			Components.button(panel, "Inject").doClick();
			Components.button(panel, "Propagate").doClick();
			Components.button(panel, "Propagate").doClick();
			assertTrue(type.name(), light(simulator) > 0);
		}
	}

	@Test
	public void numberFieldsMarkTextThatDoesNotParse() {
		ControlPanel panel = new ControlPanel(null, new Simulator(4, 4, 4), new ScaleManager(1));
		List<JTextField> fields = Components.all(panel, JTextField.class);
		JTextField factorField = fields.get(1), iterationsField = fields.get(2);
		// The background before any bad text is taken as the normal colour.
		Color normal = factorField.getBackground();

		factorField.setText("four");
		assertNotEquals(normal, factorField.getBackground());
		factorField.setText("2.5");
		assertEquals(normal, factorField.getBackground());

		// 2.5 parses in the factor field but not here, so iterations accepts whole numbers only.
		iterationsField.setText("2.5");
		assertNotEquals(normal, iterationsField.getBackground());
		iterationsField.setText("3");
		assertEquals(normal, iterationsField.getBackground());
	}

	@Test
	public void runSlowWithIterationsThatDoNotParseLeavesTheControlsEnabled() {
		ControlPanel panel = new ControlPanel(null, new Simulator(4, 4, 4), new ScaleManager(1));
		Components.all(panel, JTextField.class).get(2).setText("abc");
		try {
			// The NumberFormatException reaches the test through doClick.
			Components.button(panel, "Run Slow").doClick();
			fail();
		} catch (NumberFormatException expected) {
		}
		// The button is still enabled after a failed parse, so a bad count does not leave the
		// controls stuck disabled.
		assertTrue(Components.button(panel, "Run Slow").isEnabled());
	}

	@Test
	public void plotErrorsShowsOneSamplePerIterationOfARun() throws Exception {
		ControlPanel panel = new ControlPanel(null, new Simulator(8, 8, 8), new ScaleManager(1));
		// This opens panel.errorDialog; the finally block disposes it so the window does not
		// outlive the test.
		Components.button(panel, "Plot errors").doClick();
		try {
			Components.all(panel, JTextField.class).get(2).setText("3");
			Components.button(panel, "Run").doClick();
			// The dialog refreshes its charts through invokeLater.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			JTabbedPane tabs = Components.first(panel.errorDialog.getContentPane(), JTabbedPane.class);
			ChartPanel chart = (ChartPanel) tabs.getComponentAt(tabs.indexOfTab("accumulation"));
			// A run of 3 iterations gives three columns in the accumulation dataset.
			assertEquals(3, chart.getChart().getCategoryPlot().getDataset().getColumnCount());
		} finally {
			panel.errorDialog.dispose();
		}
	}
}
