/*
 * Shows one line chart per error source from an ErrorStore in a non-modal dialog, with checkboxes
 * that choose which error types are plotted. createDataset fills the datasets map and the tabs
 * together, and it uses the same source name as the map key and as the tab title. updateDatasets
 * then hands every dataset to the store with the checked types. The dialog observes the store, so
 * each change the store reports triggers a refill on the event thread. The buttons save the
 * selected chart as an image, export its source as CSV through the store, or import CSV files as
 * new sources, and the last folder or file used is remembered in user preferences.
 */
package lpv.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import lpv.ErrorStore;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class ErrorDialog extends JDialog implements Observer {
	/**
	 * One dataset per source name. The charts hold these same objects, so changes made to them
	 * show in the charts.
	 */
	private HashMap<String, DefaultCategoryDataset> datasets;
	private JCheckBox aaeBox, areBox, maeBox, mreBox, caeBox;
	private ErrorStore errors;
	private JButton saveImageButton;
	private JTabbedPane tabs;
	private JButton exportDataButton;
	private JButton importDataButton;

	public ErrorDialog(ErrorStore errors) {
		// A null owner frame and false make the dialog ownerless and non-modal, so it can stay
		// open beside other windows.
		super((JFrame) null, "Error plot", false);
		this.errors = errors;
		errors.addObserver(this);

		datasets = new HashMap<String, DefaultCategoryDataset>();

		// Closing only hides the dialog, so it keeps its datasets and its observer registration
		// and can be shown again.
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.setLayout(new BorderLayout());

		JPanel controlPanel = new JPanel();

		JPanel innerControlPanel = new JPanel();
		innerControlPanel.setLayout(new BoxLayout(innerControlPanel, BoxLayout.Y_AXIS));
		// One shared handler: toggling any box rebuilds the type set from all five boxes and
		// refills every dataset.
		ActionListener checkBoxHandler = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateDatasets();
			}
		};
		// All boxes start checked, so the first refill in the constructor requests all five types.
		innerControlPanel.add(aaeBox = new JCheckBox("Average absolute error", true));
		aaeBox.addActionListener(checkBoxHandler);
		innerControlPanel.add(areBox = new JCheckBox("Average relative error", true));
		areBox.addActionListener(checkBoxHandler);
		innerControlPanel.add(maeBox = new JCheckBox("Max absolute error", true));
		maeBox.addActionListener(checkBoxHandler);
		innerControlPanel.add(mreBox = new JCheckBox("Max relative error", true));
		mreBox.addActionListener(checkBoxHandler);
		innerControlPanel.add(caeBox = new JCheckBox("Cumulative absolute error", true));
		caeBox.addActionListener(checkBoxHandler);
		innerControlPanel.add(saveImageButton = new JButton("Save image..."));
		saveImageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showSaveImageDialog();
			}
		});
		innerControlPanel.add(exportDataButton = new JButton("Export data..."));
		exportDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showExportDataDialog();
			}
		});
		innerControlPanel.add(importDataButton = new JButton("Import data..."));
		importDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showImportDataDialog();
			}
		});

		controlPanel.add(innerControlPanel);

		this.add(controlPanel, BorderLayout.WEST);

		tabs = new JTabbedPane();
		// Only sources known to the store at this point get tabs here; sources added by import get
		// theirs later.
		for (String source : errors.getSources()) {
			createDataset(source);
		}
		this.add(tabs, BorderLayout.CENTER);

		// Packs before the first refill, so the dialog size comes from each chart panel's
		// preferred 640x480 and not from the data.
		this.pack();

		updateDatasets();
	}

	/**
	 * Adds the source's dataset to the map and adds a tab titled with the source name. Export
	 * later maps the selected tab back to its source through that title. The chart stays empty
	 * until the next updateDatasets.
	 */
	private void createDataset(String source) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		datasets.put(source, dataset);
		// The three trailing true arguments turn on the legend, tooltips and URL generation.
		JFreeChart chart = ChartFactory.createLineChart(source + " error plot", "Sample point", "Error", dataset, PlotOrientation.VERTICAL, true, true, true);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(640, 480));
		tabs.addTab(source, chartPanel);
	}

	private void updateDatasets() {
		// The set starts empty, so with every box cleared the store is asked for no types at all.
		EnumSet<ErrorStore.Type> types = EnumSet.noneOf(ErrorStore.Type.class);
		if (aaeBox.isSelected()) {
			types.add(ErrorStore.Type.aae);
		}
		if (areBox.isSelected()) {
			types.add(ErrorStore.Type.are);
		}
		if (maeBox.isSelected()) {
			types.add(ErrorStore.Type.mae);
		}
		if (mreBox.isSelected()) {
			types.add(ErrorStore.Type.mre);
		}
		if (caeBox.isSelected()) {
			types.add(ErrorStore.Type.cae);
		}
		// Each dataset is passed with its own source key and the same type set, for the store to
		// fill.
		for (Map.Entry<String, DefaultCategoryDataset> datasetEntry : datasets.entrySet()) {
			errors.getData(datasetEntry.getValue(), datasetEntry.getKey(), types);
		}
	}

	/**
	 * The store notifies on the thread that adds the sample, the Run Slow thread among them, so
	 * the charts are refreshed on the event thread.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateDatasets();
			}
		});
	}

	private void showSaveImageDialog() {
		// Image saves keep their own preference key, separate from the error.path key shared by
		// CSV export and import.
		Preferences pref = Preferences.userNodeForPackage(ErrorDialog.class);
		File old = new File(pref.get("error.save.path", ""));
		JFileChooser fileChooser;
		// If the remembered path no longer exists, the chooser opens at its default directory.
		if (old.exists()) {
			fileChooser = new JFileChooser(old);
		} else {
			fileChooser = new JFileChooser();
		}
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.addChoosableFileFilter(ImageFileFilter.BMP);
		fileChooser.addChoosableFileFilter(ImageFileFilter.EPS);
		fileChooser.addChoosableFileFilter(ImageFileFilter.JPEG);
		fileChooser.addChoosableFileFilter(ImageFileFilter.PNG);
		// With the accept-all filter removed, the active filter is always one of the four
		// ImageFileFilter instances, which the cast below relies on.
		fileChooser.setAcceptAllFileFilterUsed(false);
		int result = fileChooser.showSaveDialog(this);

		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// The path is remembered as soon as a file is approved, even if the replace prompt is
			// declined afterwards.
			pref.put("error.save.path", file.getAbsolutePath());
			// This is null when there are no tabs, and then nothing is written.
			ChartPanel currentChartPanel = (ChartPanel) tabs.getSelectedComponent();
			if (currentChartPanel != null) {
				boolean proceed = true;
				if (file.exists()) {
					int option = JOptionPane.showConfirmDialog(this, "The file " + file.getName() + " already exists. \nDo you want to replace it?", "Replace file", JOptionPane.YES_NO_OPTION);
					// OK_OPTION has the same value as YES_OPTION, so only a Yes answer lets the
					// save go on. No, or closing the prompt, cancels it.
					if (option != JOptionPane.OK_OPTION) {
						proceed = false;
					}
				}
				if (proceed) {
					ImageFileFilter filter = (ImageFileFilter) fileChooser.getFileFilter();
					// Identity comparison works because the filters are the shared static
					// instances.
					if (filter == ImageFileFilter.EPS) {
						try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
							// EPS output is vector, drawn into a fixed 640x480 box titled with the
							// chart title, independent of the panel's on-screen size.
							EpsGraphics g = new EpsGraphics(currentChartPanel.getChart().getTitle().getText(), out, 0, 0, 640, 480, ColorMode.COLOR_RGB);
							currentChartPanel.getChart().draw(g, new Rectangle2D.Double(0, 0, 640, 480));
							// Both the graphics and the stream are flushed before
							// try-with-resources closes the stream.
							g.flush();
							out.flush();
						} catch (IOException e) {
							JOptionPane.showMessageDialog(this, "Could not save file. " + e.getMessage());
							e.printStackTrace();
						}
					} else {
						// Raster formats are always rendered at 1280x720, regardless of the
						// on-screen size, without alpha, which the BMP and JPEG writers refuse.
						BufferedImage img = currentChartPanel.getChart().createBufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB, null);
						try {
							// ImageIO.write returns false instead of throwing when no writer
							// handles the format name, so that case gets its own message.
							if (!ImageIO.write(img, filter.getFormatName(), file)) {
								JOptionPane.showMessageDialog(this, "Could not save file. No appropriate writer could be found for " + filter.getFormatName() + ".");
							}
						} catch (IOException e) {
							JOptionPane.showMessageDialog(this, "Could not save file. " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// On cancel the chooser's current folder is remembered, so the next dialog opens where
			// the user browsed to.
			pref.put("error.save.path", fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}

	private void showExportDataDialog() {
		Preferences pref = Preferences.userNodeForPackage(ErrorDialog.class);
		File old = new File(pref.get("error.path", ""));
		JFileChooser fileChooser;
		if (old.exists()) {
			fileChooser = new JFileChooser(old);
		} else {
			fileChooser = new JFileChooser();
		}
		fileChooser.setMultiSelectionEnabled(false);
		// Directories pass the filter so the user can navigate; otherwise only files ending in
		// .csv are listed. The accept-all filter stays available here.
		fileChooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isFile() || pathname.getName().endsWith(".csv");
			}

			@Override
			public String getDescription() {
				return "Comma separated vector (*.csv)";
			}
		});
		int result = fileChooser.showSaveDialog(this);

		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			pref.put("error.path", file.getAbsolutePath());
			boolean proceed = true;
			if (file.exists()) {
				int option = JOptionPane.showConfirmDialog(this, "The file " + file.getName() + " already exists. \nDo you want to replace it?", "Replace file", JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.OK_OPTION) {
					proceed = false;
				}
			}
			if (proceed) {
				try (FileOutputStream fout = new FileOutputStream(file)) {
					// The selected tab's title is the source name the store saves under.
					int index = tabs.getSelectedIndex();
					if (index != -1) {
						errors.save(tabs.getTitleAt(index), fout);
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, "Could not save file. " + e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			pref.put("error.path", fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}

	private void showImportDataDialog() {
		Preferences pref = Preferences.userNodeForPackage(ErrorDialog.class);
		File old = new File(pref.get("error.path", ""));
		JFileChooser fileChooser;
		if (old.exists()) {
			fileChooser = new JFileChooser(old);
		} else {
			fileChooser = new JFileChooser();
		}
		// Several files may be chosen at once; each one is loaded under its own file name as the
		// source name.
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isFile() || pathname.getName().endsWith(".csv");
			}

			@Override
			public String getDescription() {
				return "Comma separated vector (*.csv)";
			}
		});
		int result = fileChooser.showOpenDialog(this);

		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// Only the primary selected file is remembered as the path.
			pref.put("error.path", file.getAbsolutePath());
			File[] files = fileChooser.getSelectedFiles();
			for (File f : files) {
				try (FileInputStream fin = new FileInputStream(f)) {
					errors.load(f.getName(), fin);
					// A name already in the map keeps its existing tab, so importing the same file
					// name again adds no second tab.
					if (!datasets.containsKey(f.getName())) {
						createDataset(f.getName());
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, "Could not load file " + f.getName() + ". " + e.getMessage());
					e.printStackTrace();
					// Loading stops at the first failure. Files loaded before it remain, and the
					// refill below still runs.
					break;
				}
			}
			// One refill after the loop fills both new and existing charts with the checked types.
			updateDatasets();
		} else {
			pref.put("error.path", fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}

	/**
	 * Chooser filters that also carry the format name handed to ImageIO; showSaveImageDialog
	 * compares the four static instances by identity.
	 */
	private static class ImageFileFilter extends FileFilter {
		public static ImageFileFilter PNG = new ImageFileFilter("PNG", ".png", "Portable Network Graphics (*.png)");
		public static ImageFileFilter BMP = new ImageFileFilter("BMP", ".bmp", "Bitmap Image File (*.bmp)");
		public static ImageFileFilter JPEG = new ImageFileFilter("JPEG", ".jpg", "Joint Photographic Experts Group (*.jpg)");
		/**
		 * EPS never reaches ImageIO; showSaveImageDialog draws it through EpsGraphics instead.
		 */
		public static ImageFileFilter EPS = new ImageFileFilter("EPS", ".eps", "Encapsulated PostScript (*.eps)");
		private String formatName;
		private String extension;
		private String description;

		private ImageFileFilter(String formatName, String extension, String description) {
			super();
			this.formatName = formatName;
			this.extension = extension;
			this.description = description;
		}

		public String getFormatName() {
			return formatName;
		}

		public String getExtension() {
			return extension;
		}

		@Override
		public boolean accept(File pathname) {
			// Directories are accepted so the chooser can browse into them; files must end with
			// this filter's extension.
			return !pathname.isFile() || pathname.getName().endsWith(this.extension);
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}
