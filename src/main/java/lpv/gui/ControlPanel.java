/*
 * Builds the Swing panel that drives a Simulator. On the left are two editable injector lists, one
 * for light sources and one for blockers, and on the right is a grid of controls for level,
 * display scale, propagator choice and actions. Each action reads the field text and list contents
 * at click time and turns them into injection steps, a propagator or a DefaultSimulation. These
 * run on the event thread, or on a SimulationThread for slow runs, during which the run-related
 * controls are disabled. proposeScale lets outside code move the scale slider while automatic
 * scale is checked.
 */
package lpv.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lpv.simulation.DefaultSimulation;
import lpv.simulation.GeometryInjectionStep;
import lpv.simulation.LightInjectionStep;
import lpv.simulation.SimulationStep;
import lpv.simulation.SimulationThread;
import lpv.simulation.injector.Injector;
import lpv.simulation.injector.WallInjector;
import lpv.simulation.propagator.AndreasKirschPropagator;
import lpv.simulation.propagator.BenjaminThautPropagator;
import lpv.simulation.propagator.CrytekSiggraphPropagator;
import lpv.simulation.propagator.ExperimentalPropagator;
import lpv.simulation.propagator.LeeSalzmanPropagator;
import lpv.simulation.propagator.NvidiaPropagator;
import lpv.simulation.propagator.Propagator;
import lpv.simulation.propagator.RafalWrobelPropagator;
import lpv.simulation.propagator.SSLPVPropagator;
import lpv.simulator.Simulator;

public class ControlPanel extends JPanel {

    /**
     * A slider value of 50 gives an initial display scale of 2^5 = 32.
     */
    private static final int INITIAL_SCALE_VALUE = 50; // 2^(x/10)

    private static final float DEFAULT_PROPAGATION_FACTOR = 4.0f;

    /**
     * These defaults are written into the text fields and are read back only by parsing the field
     * text.
     */
    private static final int DEFAULT_ITERATIONS = 16;

    private static final int DEFAULT_SLOW_DELAY = 100;

    /**
     * Every action and slider listener acts on this one simulator.
     */
    private Simulator simulator;

    private JTextField propagationFactorField;
    private JButton injectButton;
    private JButton propagateRightButton;
    private JButton clearAllButton;
    private JButton runButton;
    private JButton runSlowMotionButton;

    private JList injectorList;
    private JButton addInjectorButton;
    private JButton removeInjectorButton;
    /**
     * Holds the light Injector objects; getLightInjectors casts each element back to Injector.
     */
    private DefaultListModel injectorListModel;

    private JTextField iterationsField;
    private JTextField slowDelayField;

    private JComboBox propagatorComboBox;
    private JTextField propagatorUrlField;

    private JSlider scaleSlider;
    /**
     * Receives the scale computed on every scale slider change.
     */
    private ScaleManager scale;

    private JLabel scaleLabel;

    private JCheckBox autoScaleCheckBox;

    /**
     * Holds blockers made with the same InjectorDialog as light injectors; getGeometryInjectors
     * reads them as geometry injectors.
     */
    private DefaultListModel blockerListModel;
    private JList blockerList;
    private JButton addBlockerButton;
    private JButton removeBlockerButton;
    private JSlider levelSlider;
    private JButton downsampleButton;

    /**
     * Stays null until the first Plot errors click, then is reused for later clicks.
     */
    protected ErrorDialog errorDialog;

    public ControlPanel(final JFrame owner, final Simulator simulator, final ScaleManager scale) {
        this.simulator = simulator;
        this.scale = scale;
        errorDialog = null;

        setLayout(new BorderLayout());

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridLayout(2,1));

        JPanel injectorPanel = new JPanel();
        injectorPanel.setLayout(new BorderLayout());
        injectorPanel.add(new JLabel("Injectors:"), BorderLayout.NORTH);
        injectorList = new JList(injectorListModel  = new DefaultListModel());
        // The light list starts with one left wall injector, while the blocker list starts empty.
        injectorListModel.addElement(new WallInjector.Left(0, 1));
        JScrollPane jsp = new JScrollPane(injectorList);
        injectorPanel.add(jsp, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1,2));
        buttonPanel.add(addInjectorButton = new JButton("Add"));
        buttonPanel.add(removeInjectorButton = new JButton("Remove"));
        injectorPanel.add(buttonPanel, BorderLayout.SOUTH);
        addInjectorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                InjectorDialog injectorDialog = new InjectorDialog(owner);
                injectorDialog.setVisible(true);
                // A null result from the dialog adds nothing to the list.
                if(injectorDialog.getInjector() != null) {
                    injectorListModel.addElement(injectorDialog.getInjector());
                }
            }
        });
        removeInjectorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                int[] selected = injectorList.getSelectedIndices();
                // JList reports selected indices in increasing order, so they are removed from the
                // highest down. With {1,3} selected, index 3 goes first and then 1; removing 1
                // first would shift the old item 3 to index 2.
                for(int i = selected.length - 1; i >= 0; i--) {
                    injectorListModel.remove(selected[i]);
                }
            }
        });
        listPanel.add(injectorPanel);


        JPanel blockerPanel = new JPanel();
        blockerPanel.setLayout(new BorderLayout());
        blockerPanel.add(new JLabel("Blockers:"), BorderLayout.NORTH);
        blockerList = new JList(blockerListModel  = new DefaultListModel());
        JScrollPane jsp1 = new JScrollPane(blockerList);
        blockerPanel.add(jsp1, BorderLayout.CENTER);
        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setLayout(new GridLayout(1,2));
        buttonPanel1.add(addBlockerButton = new JButton("Add"));
        buttonPanel1.add(removeBlockerButton = new JButton("Remove"));
        blockerPanel.add(buttonPanel1, BorderLayout.SOUTH);
        addBlockerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                InjectorDialog blockerDialog = new InjectorDialog(owner);
                blockerDialog.setVisible(true);
                if(blockerDialog.getInjector() != null) {
                    blockerListModel.addElement(blockerDialog.getInjector());
                }
            }
        });
        removeBlockerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                int[] selected = blockerList.getSelectedIndices();
                // Removes from the highest index down, for the same reason as the injector list.
                for(int i = selected.length - 1; i >= 0; i--) {
                    blockerListModel.remove(selected[i]);
                }
            }
        });
        
        listPanel.add(blockerPanel);

        add(listPanel, BorderLayout.WEST);

        JPanel simulatorPanel = new JPanel();
        // The grid fills row by row in add order, so components must be added in label and control
        // pairs; the 26 added below fill all 13 rows.
        simulatorPanel.setLayout(new GridLayout(13, 2, 5, 5));

        simulatorPanel.add(new JLabel("Octree level:"));
        // The slider range spans every level of the accumulation volume, from 0 up to its level
        // count minus one.
        simulatorPanel.add(levelSlider = new JSlider(JSlider.HORIZONTAL, 0, simulator.getAccumulation().getLevels()-1, 0));
        levelSlider.setMajorTickSpacing(1);
        levelSlider.setMinorTickSpacing(1);
        levelSlider.setSnapToTicks(true);
        levelSlider.setPaintLabels(true);
        levelSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Each slider change sets the simulator's level directly.
                simulator.setLevel(levelSlider.getValue());
            }
        });
        levelSlider.setValue(0);


        simulatorPanel.add(new JLabel("Rendering amplifier: (2^x)"));

        // Slider values from -200 to 200 map to display scales from 2^-20 to 2^20.
        simulatorPanel.add(scaleSlider = new JSlider(JSlider.HORIZONTAL, -200, 200, 0));
        simulatorPanel.add(autoScaleCheckBox = new JCheckBox("Automatic scale", true));
        simulatorPanel.add(scaleLabel = new JLabel(""));
        scaleSlider.setMajorTickSpacing(50);
        scaleSlider.setMinorTickSpacing(10);
        scaleSlider.setPaintLabels(true);
        Hashtable<Integer, Component> labels = new Hashtable<Integer, Component>();
        labels.put(-200, new JLabel("Small"));
        labels.put(200, new JLabel("Large"));
        scaleSlider.setLabelTable(labels);
        scaleSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int val = scaleSlider.getValue();
                // Dividing by 10 gives tenths of a power of two; value -15 gives 2^-1.5, about
                // 0.354.
                float scaleValue = (float)Math.pow(2, val/10.0f);
                scale.setScale(scaleValue);
                scaleLabel.setText("2^" + (val / 10.0f) + " = " + scaleValue);
            }
        });
        // The slider starts at 0, so setting 50 after the listener is registered fires it once and
        // sets the initial scale and label.
        scaleSlider.setValue(INITIAL_SCALE_VALUE);

        simulatorPanel.add(new JLabel("Propagator algorithm:"));
        simulatorPanel.add(propagatorComboBox = new JComboBox(PropagatorType.values()));
        propagatorComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Selecting a propagator shows its url and enables the factor field only for types
                // that accept a factor.
                propagatorUrlField.setText(((PropagatorType)propagatorComboBox.getSelectedItem()).getUrl());
                propagationFactorField.setEnabled(((PropagatorType)propagatorComboBox.getSelectedItem()).supportsFactor());
            }
        });
        simulatorPanel.add(new JLabel("Propagator url:"));
        // Takes the url from the first enum value, which is the combo box's initial selection.
        simulatorPanel.add(propagatorUrlField = new JTextField(PropagatorType.values()[0].getUrl(), 15));
        propagatorUrlField.setEditable(false);
        simulatorPanel.add(new JLabel("Propagation factor:"));
        simulatorPanel.add(propagationFactorField = new JTextField(String.valueOf(DEFAULT_PROPAGATION_FACTOR)));
        propagationFactorField.getDocument().addDocumentListener(new FloatValidator(propagationFactorField));
        simulatorPanel.add(injectButton = new JButton("Inject"));
        injectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Each click injects geometry before light, using the lists as they are at that
                // moment.
                new GeometryInjectionStep(getGeometryInjectors()).run(simulator);
                new LightInjectionStep(getLightInjectors()).run(simulator);
            }
        });
        simulatorPanel.add(propagateRightButton = new JButton("Propagate"));
        propagateRightButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Each click performs one propagation with a newly built propagator, followed by
                // flip.
                simulator.propagate(getPropagator());
                simulator.flip();
            }
        });
        simulatorPanel.add(clearAllButton = new JButton("Clear"));
        clearAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                simulator.clear();
            }
        });

        simulatorPanel.add(downsampleButton = new JButton("Downsample"));
        downsampleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                simulator.downsample();
            }
        });

        JButton errorSampleButton;
        simulatorPanel.add(errorSampleButton = new JButton("Sample errors"));
        errorSampleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                simulator.sampleErrors();
            }
        });

        JButton errorPlotButton;
        simulatorPanel.add(errorPlotButton = new JButton("Plot errors"));
        errorPlotButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The dialog is built with the simulator's error data on the first click only. If
                // it is already showing, the focus request is queued to run after this handler
                // returns.
                if (errorDialog == null) errorDialog = new ErrorDialog(simulator.getErrors());
                // Requests focus only when the dialog is already showing.
                if (errorDialog.isVisible())
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            errorDialog.requestFocus();
                        }
                    });
                errorDialog.setVisible(true);
            }
        });

        simulatorPanel.add(new JLabel());
        simulatorPanel.add(new JLabel());
        simulatorPanel.add(new JLabel("Iterations:"));
        simulatorPanel.add(iterationsField = new JTextField(String.valueOf(DEFAULT_ITERATIONS)));
        iterationsField.getDocument().addDocumentListener(new IntegerValidator(iterationsField));
        simulatorPanel.add(new JLabel("Slow delay (ms):"));
        simulatorPanel.add(slowDelayField = new JTextField(String.valueOf(DEFAULT_SLOW_DELAY)));
        slowDelayField.getDocument().addDocumentListener(new IntegerValidator(slowDelayField));

        simulatorPanel.add(runButton = new JButton("Run"));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Runs every step synchronously on the event thread, so the panel does not respond
                // until the last step finishes. Text that does not parse throws here before any
                // step runs.
                DefaultSimulation simulation = new DefaultSimulation(getIterations());
                simulation.addLightInjectors(getLightInjectors());
                simulation.addGeometryInjectors(getGeometryInjectors());
                simulation.setPropagator(getPropagator());
                for(SimulationStep step : simulation) {
                    step.run(simulator);
                }
            }
        });
        simulatorPanel.add(runSlowMotionButton = new JButton("Run Slow"));
        runSlowMotionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Controls are disabled once the fields have parsed, just before the thread starts,
                // so text that does not parse leaves them enabled. The completion handler
                // re-enables them through invokeLater so Swing components are touched only on the
                // event thread.
                DefaultSimulation simulation = new DefaultSimulation(getIterations());
                simulation.addLightInjectors(getLightInjectors());
                simulation.addGeometryInjectors(getGeometryInjectors());
                simulation.setPropagator(getPropagator());
                // The slow delay is parsed here, before setUIEnabled, so a bad value leaves the
                // controls as they were.
                SimulationThread simulationThread = new SimulationThread(simulator, simulation, getSlowDelay());
                setUIEnabled(false);
                simulationThread.addCompletionHandler(new Runnable() {
                    @Override
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                setUIEnabled(true);
                            }
                        });
                    }
                });
                simulationThread.start();
            }
        });

        JPanel tmp = new JPanel();
        tmp.setLayout(new FlowLayout(FlowLayout.LEFT));
        tmp.add(simulatorPanel);

        add(tmp, BorderLayout.CENTER);
    }


    /**
     * Switches the listed controls together. Blocker controls, the level and scale sliders, and
     * the downsample and error buttons are not part of it. The factor field is enabled only for
     * propagators that take a factor.
     */
    private void setUIEnabled(boolean v) {
        injectButton.setEnabled(v);
        propagateRightButton.setEnabled(v);
        clearAllButton.setEnabled(v);
        runButton.setEnabled(v);
        runSlowMotionButton.setEnabled(v);
        propagationFactorField.setEnabled(v && ((PropagatorType)propagatorComboBox.getSelectedItem()).supportsFactor());
        injectorList.setEnabled(v);
        addInjectorButton.setEnabled(v);
        removeInjectorButton.setEnabled(v);
        iterationsField.setEnabled(v);
        slowDelayField.setEnabled(v);
        propagatorComboBox.setEnabled(v);
    }


    /**
     * Zwraca listę dodanych przez użytkownika wstrzykiwaczy geometrii (blokerów światła)
     * @return Lista blokerów
     */
    protected List<Injector> getGeometryInjectors() {
    	List<Injector> injectors = new ArrayList<Injector>();
        // Builds a new list in model order on each call, so later list edits do not change a list
        // already handed out; the Injector objects themselves are shared.
        for(Object o : blockerListModel.toArray()) {
            injectors.add((Injector)o);
        }
    	return injectors;
    }

    /**
     * Zwraca listę dodanych przez użytkownika wstrzykiwaczy światła
     * @return Lista wstrzykiwaczy
     */
    private List<Injector> getLightInjectors() {
        List<Injector> injectors = new ArrayList<Injector>();
        // Builds a fresh list in model order, like getGeometryInjectors.
        for(Object o : injectorListModel.toArray()) {
            injectors.add((Injector)o);
        }
        return injectors;
    }

    private int getIterations() {
        // Text that is not an integer throws NumberFormatException from parseInt, and negatives
        // are rejected with the same exception type, so callers see one kind of failure. Zero is
        // accepted.
        int iterations = Integer.parseInt(iterationsField.getText());
        if(iterations < 0) {
            throw new NumberFormatException("Negative values are not supported for string: " + iterationsField.getText());
        }
        return iterations;
    }

    private int getSlowDelay() {
        // Uses the same parsing rules as getIterations; 0 is allowed.
        int delay = Integer.parseInt(slowDelayField.getText());
        if(delay < 0) {
            throw new NumberFormatException("Negative values are not supported for string: " + slowDelayField.getText());
        }
        return delay;
    }


    private Propagator getPropagator() {
        PropagatorType type = (PropagatorType)propagatorComboBox.getSelectedItem();
        // The factor is parsed for every type, including rafal_wrobel and andreas_kirsch, whose
        // constructors take no factor. Invalid factor text therefore throws even when the field is
        // disabled.
        float factor = Float.parseFloat(propagationFactorField.getText());
        // Each call builds a new propagator instance from the current selection.
        switch (type) {
            case nvidia_nocopy:
                return new NvidiaPropagator(factor, false);
            case nvidia_copy:
                return new NvidiaPropagator(factor, true);
            case experimental:
                return new ExperimentalPropagator(factor);
            case lee_salzman:
                return new LeeSalzmanPropagator(factor);
            case benjamin_thaut:
                return new BenjaminThautPropagator(factor);
            case rafal_wrobel:
                return new RafalWrobelPropagator();
            case sslpv:
                return new SSLPVPropagator(factor);
            case andreas_kirsch:
                return new AndreasKirschPropagator();
            case crytek_siggraph:
                return new CrytekSiggraphPropagator(factor);
        }
        return null;
    }

    public void proposeScale(float scale) {
        if (autoScaleCheckBox.isSelected()) {
            // Converts the proposed scale to tenths of a power of two and truncates toward zero;
            // 32 gives 50, and 0.3 gives about -17.4, which becomes -17. JSlider clamps values
            // outside -200 to 200, so a scale of 0, whose log is negative infinity, ends at -200.
            float scaleLog2 = (float)(Math.log(scale) / Math.log(2));
            int scaleValue = (int)(scaleLog2*10);
            // Setting the slider fires its listener, which passes the scale on to the ScaleManager
            // and updates the label; nothing happens while the box is unchecked.
            scaleSlider.setValue(scaleValue);
        }
    }
}
