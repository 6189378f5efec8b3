/*
 * Clicks the dialog's "Save image..." button, finds the file chooser it opens among the showing
 * windows, picks the BMP filter and a target file, and approves. It then reads the image back to
 * check its size. The click is posted with invokeLater, because the modal chooser blocks the event
 * thread until it closes. Meanwhile the test thread polls for the chooser instead of waiting on
 * the click.
 */
package lpv.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import lpv.simulator.Simulator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Null until the polling task finds the showing chooser; the loop below waits on that.
	 */
	private JFileChooser chooser;

	/**
	 * If the chooser never appears, the polling loop would spin forever; the timeout ends the test
	 * instead.
	 */
	@Test(timeout = 30000)
	public void saveImageWritesABitmapOfTheChart() throws Exception {
		final ErrorDialog dialog = new ErrorDialog(new Simulator(4, 4, 4).getErrors());
		final File file = new File(folder.getRoot(), "plot.bmp");
		try {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Components.button(dialog.getContentPane(), "Save image...").doClick();
				}
			});
			// The scan runs on the event thread, and the sleep between scans gives the chooser
			// time to show.
			while (chooser == null) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (Window window : Window.getWindows()) {
							if (window.isShowing() && !Components.all(window, JFileChooser.class).isEmpty()) {
								chooser = Components.first(window, JFileChooser.class);
							}
						}
					}
				});
			}
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (FileFilter filter : chooser.getChoosableFileFilters()) {
						if (filter.getDescription().contains("*.bmp")) {
							chooser.setFileFilter(filter);
						}
					}
					chooser.setSelectedFile(file);
					// Approving closes the modal chooser, which lets the posted click go on to
					// write the file.
					chooser.approveSelection();
				}
			});
			// The image is written once the chooser's modal loop has returned to the click.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			BufferedImage image = ImageIO.read(file);
			assertEquals(1280, image.getWidth());
			assertEquals(720, image.getHeight());
		} finally {
			dialog.dispose();
		}
	}
}
