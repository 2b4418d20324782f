/*
 * Edits two model parameters, a ramp length and a delay, with a horizontal and a vertical slider,
 * and draws the result as a feeder line and an external line on a graph. Slider moves are scaled
 * and sent to the model through setParameter. Model changes come back through parameterChanged,
 * which runs on the Swing event thread and sets the sliders while updateLock is raised, so those
 * moves send nothing back. updateGraph moves two Point objects that both series hold, so the graph
 * follows without rebuilding the series. registerModel must run before any call that sends to or
 * reads the model.
 */
package se.alretra.microconf.gui.components;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

import se.alretra.microconf.Config;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class RampPanel extends JPanel implements IModelListener, MicroSlider.IListener, ItemListener {
    private static final long serialVersionUID = -1741257928211814561L;

    /**
     * Shift applied to some feeder points so the feeder line stays visible beside the external
     * line when both would otherwise overlap.
     */
    private static final int FEEDER_Y_OFFSET = 7;
    private static final int FEEDER_X_OFFSET = -4;
    private final JTextField rampValue;
    private final JTextField delayValue;
    private final MicroSlider delaySlider;
    private final MicroSlider rampSlider;
    private final GraphSeries feederSeries;
    private final GraphSeries externalSeries;
    /**
     * Moving corner of the feeder line, shared by reference with feederSeries; updateGraph changes
     * it in place.
     */
    private final Point feederPoint = new Point(1100, 1100);
    private final Point externalPoint = new Point(1100, 1100);
    private IModel model;
    private final int xParameterIndex;
    private final int yParameterIndex;
    /**
     * Raised while applying values from the model so that slider callbacks neither send to the
     * model nor redraw twice.
     */
    private boolean updateLock;
    private final GraphPanel diagram;
    private final boolean isUpRamp;
    private final JButton delayResetButton;
    private final JToggleButton delayLockButton;
    private final ILockEvent lockListener;
    private final Action action = new ResetAction();

    public RampPanel(int xIndex, int yIndex, boolean isUpramp, ILockEvent listener) {
        xParameterIndex = xIndex;
        yParameterIndex = yIndex;
        isUpRamp = isUpramp;
        lockListener = listener;
        // An up ramp is drawn from level 100 to level 1100, a down ramp from 1100 to 100.
        final int startY;
        final int endY;
        if (isUpramp) {
            startY = 100;
            endY = 1100;
        } else {
            startY = 1100;
            endY = 100;
        }


        setLayout(new MigLayout("ins 0", "[40px][grow]", "[grow][40px]"));

        JPanel delayPanel = new JPanel();
        add(delayPanel, "cell 0 0,grow");
        delayPanel.setLayout(new MigLayout("ins 0", "[10px][grow]", "[40px][grow]"));

        delayValue = new JTextField();
        delayValue.setEditable(false);
        delayPanel.add(delayValue, "cell 0 0 2 1,growx");
        delayValue.setColumns(10);

        delaySlider = new MicroSlider();
        // Delay slider range -500..0 matches the parameter range 0..50 through sendYParameter and
        // parameterChanged.
        delaySlider.setMinimum(-500);
        delaySlider.setMaximum(0);
        delaySlider.setOrientation(SwingConstants.VERTICAL);
        delaySlider.addValueListener(this);
        delayPanel.add(delaySlider, "cell 1 1,growy");

        JPanel buttonPanel = new JPanel();
        delayPanel.add(buttonPanel, "cell 0 1,grow");
        buttonPanel.setLayout(new MigLayout("ins 0", "[]", "[grow,bottom][grow,top]"));

        delayResetButton = new JButton();
        delayResetButton.setAction(action);
        delayResetButton.setFocusable(false);
        delayResetButton.setMargin(new Insets(0, 0, 0, 0));
        delayResetButton.setPreferredSize(new Dimension(32, 32));
        delayResetButton.setContentAreaFilled(false);
        delayResetButton.setIcon(new ImageIcon(RampPanel.class
                .getResource("/se/alretra/microconf/images/delay-reset.png")));

        delayLockButton = new JToggleButton();
        delayLockButton.addItemListener(this);
        delayLockButton.setMargin(new Insets(0, 0, 0, 0));
        delayLockButton.setPreferredSize(new Dimension(32, 32));
        delayLockButton.setFocusable(false);
        delayLockButton.setContentAreaFilled(false);
        delayLockButton.setSelectedIcon(new ImageIcon(RampPanel.class
                .getResource("/se/alretra/microconf/images/symlock-small-active.png")));
        delayLockButton.setIcon(new ImageIcon(RampPanel.class
                .getResource("/se/alretra/microconf/images/symlock-small-inactive.png")));
        delayLockButton.setSelected(false);
        // Without a listener nobody can react to the lock, so the lock button is hidden.
        if (lockListener == null) {
            delayLockButton.setVisible(false);
        }
        buttonPanel.add(delayLockButton, "cell 0 0");
        buttonPanel.add(delayResetButton, "cell 0 1");
        
        diagram = new GraphPanel();
        try {
            diagram.setBackgroundImage(
                    RampPanel.class.getResource("/se/alretra/microconf/images/bg-ramp-tilt.png"),
                    30, 0);
        } catch (IOException e) {
            MicroLogger.getLogger().warning("Cannot find ramp-background image.");
        }

        // Each series runs flat at the start level to about x 100, then slopes to its moving
        // point, then runs flat at the end level to x 1200.
        feederSeries = new GraphSeries(new Point(1200, 1207), Config.ALRETRA_GREEN,
                2);
        feederSeries.setStartPoint(new Point(0, startY + FEEDER_Y_OFFSET));
        feederSeries.addPoint(new Point(96, startY + FEEDER_Y_OFFSET));
        feederSeries.addPoint(feederPoint);
        feederSeries.setEndPoint(new Point(1200, endY + FEEDER_Y_OFFSET));

        externalSeries = new GraphSeries(new Point(1200, 1207), Config.ALRETRA_RED, 2);
        externalSeries.setStartPoint(new Point(0, startY));
        externalSeries.addPoint(new Point(100, startY));
        externalSeries.addPoint(externalPoint);
        externalSeries.setEndPoint(new Point(1200, endY));

        diagram.addSeries(feederSeries);
        diagram.addSeries(externalSeries);

        add(diagram, "cell 1 0,grow");

        JPanel rampPanel = new JPanel();
        add(rampPanel, "cell 1 1,grow");
        rampPanel.setLayout(new MigLayout("ins 0", "[grow,fill][40px]", "[]"));

        rampSlider = new MicroSlider();
        rampSlider.setMaximum(500);
        rampSlider.addValueListener(this);
        rampPanel.add(rampSlider, "cell 0 0");

        rampValue = new JTextField();
        rampValue.setEditable(false);
        rampPanel.add(rampValue, "cell 1 0,growx");
        rampValue.setColumns(10);

        // Places the moving points before the first paint.
        updateGraph(rampSlider.getValue(), delaySlider.getValue());
        initDataBindings();
    }

    /**
     * p.x is the ramp slider value and p.y the delay slider value; both are sent to the model, so
     * the model must already be registered.
     */
    public void setValue(Point p) {
        rampSlider.setValue((int) p.getX());
        delaySlider.setValue((int) p.getY());
        updateGraph(rampSlider.getValue(), delaySlider.getValue());
        sendXParameter(rampSlider.getValue());
        sendYParameter(delaySlider.getValue());
    }

    /**
     * Hands the marker the current model, which is null until registerModel has been called.
     */
    public void addGraphSerieMarker(GraphSerieMarker marker) {
        marker.setExternalSerieSerie(externalSeries);
        marker.setFeederSerie(feederSeries);
        marker.setModel(model);
    }
    
    public Point getValue() {
        return new Point(rampSlider.getValue(), delaySlider.getValue());
    }
    
    /**
     * Calling setSelected with a changed state makes Swing fire itemStateChanged, which calls this
     * method again and also notifies lockListener.
     */
    public void lockDelay(boolean lock) {
        delayLockButton.setSelected(lock);
        delaySlider.setEnabled(!lock);
        delayResetButton.setEnabled(!lock);
    }

    @Override
    public void registerModel(IModel newModel) {
        // The listener is added before the model is stored, so no later call sees a model this
        // panel does not listen to.
        newModel.addListener(this);
        model = newModel;
    }

    @Override
    public void parameterChanged(final int index, final int value) {
        if (index == xParameterIndex || index == yParameterIndex) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateLock = true;
                    if (index == xParameterIndex) {
                        // Parameter to slider: ramp 50 becomes 250; delay 25 becomes 25*10-500 =
                        // -250.
                        rampSlider.setValue(value * 5);
                    } else if (index == yParameterIndex) {
                        delaySlider.setValue(value * 10 - 500);
                    }
                    updateGraph(rampSlider.getValue(), delaySlider.getValue());
                    updateLock = false;
                }
            });
        }
    }

    @Override
    public void valueChanged(int index, int value) {
    }

    @Override
    public void alarmChanged(Alarm alarm) {}

    /**
     * Feeds the model's current values through parameterChanged, so the sliders change later on
     * the event thread, not on return.
     */
    public void initCurrentValues() {
        parameterChanged(xParameterIndex, model.getParameter(xParameterIndex));
        parameterChanged(yParameterIndex, model.getParameter(yParameterIndex));
    }

    @Override
    public void valueChanged(final MicroSlider source, final int value,
            boolean sendToSystem) {
        // sendToSystem lets the slider report a move without it being written to the model; the
        // graph is still redrawn.
        if (!updateLock) {
            if (source == rampSlider && sendToSystem) {
                sendXParameter(value);
            } else if (source == delaySlider && sendToSystem) {
                sendYParameter(value);
            }
            updateGraph(rampSlider.getValue(), delaySlider.getValue());
        }
    }
    
    /**
     * Receives the panel and the new lock state whenever the lock button changes state.
     */
    public static interface ILockEvent {
        void onLockState(RampPanel panel, boolean locked);
    }


    @Override
    public void itemStateChanged(ItemEvent evt) {
        lockDelay(evt.getStateChange() == ItemEvent.SELECTED);
        if (lockListener != null) {
            lockListener.onLockState(this, evt.getStateChange() == ItemEvent.SELECTED);
        }
    }
    
    /**
     * Read-only bindings: the text fields mirror the slider values as text and are never written
     * back to the sliders.
     */
    protected void initDataBindings() {
        BeanProperty<JSlider, Integer> delaySliderProperty = BeanProperty.create("value");
        BeanProperty<JTextField, String> delayTextFieldProperty = BeanProperty
                .create("text");
        AutoBinding<JSlider, Integer, JTextField, String> delayBinding = Bindings.createAutoBinding(
                UpdateStrategy.READ, delaySlider, delaySliderProperty, delayValue,
                delayTextFieldProperty, "delayBinding");
        delayBinding.bind();
        BeanProperty<JSlider, Integer> rampSliderProperty = BeanProperty.create("value");
        BeanProperty<JTextField, String> rampTextFieldProperty = BeanProperty
                .create("text");
        AutoBinding<JSlider, Integer, JTextField, String> rampBinding = Bindings.createAutoBinding(
                UpdateStrategy.READ, rampSlider, rampSliderProperty, rampValue,
                rampTextFieldProperty, "rampBinding");
        rampBinding.bind();
    }

    private void sendXParameter(int xValue) {
        // Slider to parameter by integer division: 250 gives 50, and 249 gives 49.
        int xparameterValue = xValue / 5;
        model.setParameter(xParameterIndex, xparameterValue, true);

    }

    private void sendYParameter(int yValue) {
        // slider range -500..0 maps to parameter range 0..50
        int yparameterValue = (yValue + 500) / 10;
        model.setParameter(yParameterIndex, yparameterValue, true);
    }

    /**
     * yValue is the delay slider value; its sign picks which line is delayed and which carries the
     * feeder offsets. Example for an up ramp with x 200 and y -100: feederPoint becomes (300,
     * 1100) and externalPoint becomes (100+200+100-4, 1107) = (396, 1107).
     */
    private void updateGraph(int xValue, int yValue) {
        if (yValue == 0) {
            paintStardardGraph(externalPoint, xValue, 0, 0);
            paintStardardGraph(feederPoint, xValue, FEEDER_X_OFFSET, FEEDER_Y_OFFSET);
        } else if (yValue > 0) {
            paintStardardGraph(externalPoint, xValue, FEEDER_X_OFFSET, FEEDER_Y_OFFSET);
            paintDelayedGraph(feederPoint, xValue, yValue, 0, 0);
        } else {
            paintStardardGraph(feederPoint, xValue, 0, 0);
            paintDelayedGraph(externalPoint, xValue, Math.abs(yValue),
                    FEEDER_X_OFFSET,
                    FEEDER_Y_OFFSET);
        }
        // Both series are told of the change after the shared points have been moved in place.
        feederSeries.changePoint();
        externalSeries.changePoint();
    }

    /**
     * The sloped part ends xValue + yValue past x 100, so the delay pushes the corner right; it
     * lands at the end level, which is 1100 for an up ramp and 100 for a down ramp.
     */
    private void paintDelayedGraph(Point point, int xValue, int yValue, int xOffset,
            int yOffset) {
        if (isUpRamp) {
            point.setLocation(100 + xValue + yValue + xOffset, 1100 + yOffset);
        } else {
            point.setLocation(100 + xValue + yValue + xOffset, 100 + yOffset);
        }

    }

    private void paintStardardGraph(Point point, int xValue, int xOffset, int yOffset) {
        if (isUpRamp) {
            point.setLocation(100 + xValue + xOffset, 1100 + yOffset);
        } else {
            point.setLocation(100 + xValue + xOffset, 100 + yOffset);
        }

    }

    /**
     * Puts the delay slider back to 0, the no-delay value that maps to parameter 50.
     */
    private class ResetAction extends AbstractAction {
        private static final long serialVersionUID = 2484798085708565578L;

        public ResetAction() {}

        @Override
        public void actionPerformed(ActionEvent e) {
            delaySlider.setValue(0);
        }
    }
}
