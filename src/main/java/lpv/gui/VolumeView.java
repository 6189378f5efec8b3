package lpv.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.vecmath.Vector4f;

import lpv.LPV;
import lpv.simulator.Simulator;

/**
 * Shows the accumulation volume at its current level: every z slice is a tile in a grid, and each
 * cell a grey of brightness scale * (band 0 coefficient), clamped to [0, 1].
 */
public class VolumeView extends JPanel implements Observer {

	private static final int GAP = 2;

	private Simulator simulator;
	private ScaleManager scale;
	/**
	 * Read when the simulator notifies: propagate walks every level before it restores this one.
	 */
	private volatile int level;

	public VolumeView(Simulator simulator, ScaleManager scale, final StatusBar statusBar) {
		this.simulator = simulator;
		this.scale = scale;
		this.level = simulator.getAccumulation().getLevel();
		simulator.addObserver(this);
		scale.addObserver(this);
		setBackground(Color.DARK_GRAY);
		setPreferredSize(new Dimension(640, 640));
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent event) {
				int[] cell = cellAt(event.getX(), event.getY());
				if (cell == null) {
					statusBar.setStatus(" ");
				} else {
					Vector4f v = VolumeView.this.simulator.getAccumulation().get(cell[3], cell[0], cell[1], cell[2]);
					statusBar.setStatus(String.format("Level %d, cell (%d, %d, %d): %.6f %.6f %.6f %.6f",
							cell[3], cell[0], cell[1], cell[2], v.x, v.y, v.z, v.w));
				}
			}
		});
	}

	@Override
	public void update(Observable observable, Object arg) {
		if (observable == simulator) {
			level = simulator.getAccumulation().getLevel();
		}
		repaint();
	}

	/**
	 * Tiles per row and the edge of one cell in pixels, for the given level.
	 */
	private int[] layout(int level) {
		LPV acc = simulator.getAccumulation();
		int w = acc.getWidth(level), h = acc.getHeight(level), d = acc.getDepth(level);
		int columns = (int) Math.ceil(Math.sqrt(d));
		int rows = (d + columns - 1) / columns;
		int cell = Math.max(1, Math.min((getWidth() - GAP * columns) / (columns * w),
				(getHeight() - GAP * rows) / (rows * h)));
		return new int[] { columns, cell };
	}

	/**
	 * The cell (x, y, z, level) under a point of the panel, or null over a gap or outside.
	 */
	private int[] cellAt(int px, int py) {
		int level = this.level;
		LPV acc = simulator.getAccumulation();
		int w = acc.getWidth(level), h = acc.getHeight(level), d = acc.getDepth(level);
		int[] layout = layout(level);
		int tileW = w * layout[1] + GAP, tileH = h * layout[1] + GAP;
		int x = px % tileW / layout[1], y = py % tileH / layout[1];
		int z = py / tileH * layout[0] + px / tileW;
		if (px / tileW >= layout[0] || x >= w || y >= h || z >= d) {
			return null;
		}
		return new int[] { x, y, z, level };
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int level = this.level;
		LPV acc = simulator.getAccumulation();
		int w = acc.getWidth(level), h = acc.getHeight(level), d = acc.getDepth(level);
		int[] layout = layout(level);
		int cell = layout[1];
		float s = scale.getScale();
		for (int z = 0; z < d; z++) {
			int left = z % layout[0] * (w * cell + GAP);
			int top = z / layout[0] * (h * cell + GAP);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float brightness = Math.max(0, Math.min(1, s * acc.get(level, x, y, z).x));
					g.setColor(new Color(brightness, brightness, brightness));
					g.fillRect(left + x * cell, top + y * cell, cell, cell);
				}
			}
		}
	}
}
