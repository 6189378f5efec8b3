package lpv.gui;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector4f;

import lpv.simulator.Simulator;

/**
 * The program's window: the volume view in the centre, the control panel beside it and a status
 * bar at the bottom.
 */
public class MainWindow extends JFrame {

	private static final int DEFAULT_SIZE = 32;

	public MainWindow(final Simulator simulator) {
		super("Light propagation volumes");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLayout(new BorderLayout());

		ScaleManager scale = new ScaleManager(1);
		StatusBar statusBar = new StatusBar();
		VolumeView view = new VolumeView(simulator, scale, statusBar);
		final ControlPanel controlPanel = new ControlPanel(this, simulator, scale);

		// Proposes a scale that shows the brightest cell at full brightness; the panel ignores it
		// while automatic scale is off. The Run Slow thread notifies too, hence invokeLater.
		simulator.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object arg) {
				Vector4f m = simulator.getAccumulation().getMax();
				final float length = (float) Math.sqrt(m.x * m.x + m.y * m.y);
				if (length > 0) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							controlPanel.proposeScale(1 / length);
						}
					});
				}
			}
		});

		add(view, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.EAST);
		add(statusBar, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Starts the program on a 32x32x32 simulator, or on the width, height and depth given as three
	 * arguments.
	 */
	public static void main(String[] args) {
		final int w, h, d;
		if (args.length == 3) {
			w = Integer.parseInt(args[0]);
			h = Integer.parseInt(args[1]);
			d = Integer.parseInt(args[2]);
		} else {
			w = h = d = DEFAULT_SIZE;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainWindow window = new MainWindow(new Simulator(w, h, d));
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			}
		});
	}
}
