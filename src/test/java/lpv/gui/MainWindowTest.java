/*
 * Builds a MainWindow on an 8x8x8 simulator and paints its VolumeView into an offscreen image
 * before and after Inject and Propagate. It checks that the view brightens and that the scale
 * slider moves from its starting value of 50.
 */
package lpv.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import lpv.simulator.Simulator;

import org.junit.Test;

public class MainWindowTest {

	/**
	 * Paints the view into an RGB image of its current size and returns the largest green value,
	 * from 0 to 255. BufferedImage rejects a zero width or height, so the view must already be
	 * laid out.
	 */
	private static int brightest(VolumeView view) {
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		view.paint(g);
		g.dispose();
		int max = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				max = Math.max(max, new Color(image.getRGB(x, y)).getGreen());
		return max;
	}

	@Test
	public void injectAndPropagateLightTheViewAndRescale() throws Exception {
		final MainWindow window = new MainWindow(new Simulator(8, 8, 8));
		try {
			VolumeView view = Components.first(window.getContentPane(), VolumeView.class);
			// The second slider in the content pane is the scale slider.
			JSlider scaleSlider = Components.all(window.getContentPane(), JSlider.class).get(1);
			assertEquals(50, scaleSlider.getValue());
			int dark = brightest(view);

			Components.button(window.getContentPane(), "Inject").doClick();
			Components.button(window.getContentPane(), "Propagate").doClick();
			// The proposed scale arrives through invokeLater.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertNotEquals(50, scaleSlider.getValue());
			assertTrue(brightest(view) > 200);
			// The dark reading was taken before injecting and is only checked here.
			assertTrue(dark < 100);
		} finally {
			window.dispose();
		}
	}
}
