/*
 * Opens its own window with a live strip chart of system values. The combo box lists the field
 * names declared in ISystemValues. Choosing one registers the field's int value with the
 * communication layer and adds a coloured trace stored under that value. Each incoming
 * valueChanged for a registered value is stamped with the current time in milliseconds and
 * appended to its trace, and then every trace is trimmed to the last xRange milliseconds. Clicking
 * the chart toggles pause, and two sliders set the y-axis viewport and the time window.
 */
package se.alretra.microconf.gui.components;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.AutoCompleteSupport;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyMinimumViewport;
import info.monitorenter.gui.util.ColorIterator;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class Plot implements IModelListener {
  ICommunication communication;
  IModel model;
  ITrace2D trace;
  JComboBox comboBox;
  Chart2D chart;
  /**
   * Every added trace, walked on each incoming value to trim old points.
   */
  ArrayList<Trace2DOscilloscope> traces2;
  /**
   * Traces keyed by the registered value index, which matches the index in valueChanged. Choosing
   * the same name twice replaces the entry, so only the newest trace for that name receives
   * points.
   */
  HashMap<Integer, Trace2DOscilloscope> traces = new HashMap<Integer, Trace2DOscilloscope>();
  ColorIterator colorIterator = new ColorIterator();
  Object[] color = {Color.red, Color.blue, Color.green, Color.orange, Color.pink,
                    Color.magenta, Color.yellow};
  long counter;
  Trace2DOscilloscope tickerTrace;
  /**
   * Width of the time window in milliseconds: 150 times the buffer slider. The default value of 50
   * gives 7500 ms, and the slider's default maximum of 100 gives 15000 ms.
   */
  int xRange;
  private final JSlider speepSlider;
  private final JSlider bufferSizeSlider;
  private final int delay;
  private boolean pause = false;

  @SuppressWarnings("unchecked")
  public Plot(ICommunication communication, IModel model) {

    this.communication = communication;
    this.model = model;
    model.addListener(this);
    counter = 0;

    traces2 = new ArrayList<Trace2DOscilloscope>();
    JFrame frame = new JFrame();
    // create a chart...
    chart = new Chart2D();
    // Captured before any pause so that unpausing can restore the original background.
    final Color background = chart.getBackground();
    // clicking the chart toggles pause
    chart.addMouseListener(new MouseAdapter()
    {

      @Override
      public void mousePressed(MouseEvent arg0)
      {
        if(pause)
        {
          pause = false;
          chart.setBackground(background);

        }
        else
        {

          pause = true ;
          chart.setBackground(Color.gray.brighter());

        }
      }

    });
    chart.setUseAntialiasing(true);
    chart.setDoubleBuffered(true);
    IAxis x = chart.getAxisX();
    final IAxis y = chart.getAxisY();
    x.setPaintGrid(true);

    x.setPaintScale(false);
    y.setPaintGrid(true);
    // which does not allow a smaller range (ever)
    RangePolicyMinimumViewport rp = new RangePolicyMinimumViewport(new Range(0.0, 2000));
    y.setRangePolicy(rp);
    y.setRange(new Range(0, 2000));

    //set the icon to the main frame
    frame.setIconImage(Toolkit.getDefaultToolkit().
                       getImage(Plot.class.getResource("/se/alretra/microconf/images/icon.png")));
    frame.setTitle("MicroConf");

    // add the chart to the main frame:

    frame.getContentPane().setLayout(new MigLayout("", "[grow]", "[][grow]"));
    comboBox = new JComboBox();
    setupCombobox();
    frame.getContentPane().add(comboBox, "flowx,cell 0 0,growx");
    frame.getContentPane().add(chart, "cell 0 1,grow");
    speepSlider = new JSlider();
    speepSlider.setValue(2000);
    speepSlider.setMaximum(3000);
    // The slider value becomes the upper bound of a new minimum viewport for the y axis, so a
    // value of 2500 keeps at least 0 to 2500 visible.
    speepSlider.addChangeListener(new ChangeListener()
    {

      @Override
      public void stateChanged(ChangeEvent arg0)
      {
        RangePolicyMinimumViewport rp = new RangePolicyMinimumViewport(new Range(0,
            ((JSlider)arg0.getSource()).getValue()));
        y.setRangePolicy(rp);

      }

    });
    speepSlider.setPreferredSize(new Dimension(100, 24));
    frame.getContentPane().add(speepSlider, "cell 0 0");

    bufferSizeSlider = new JSlider();
    bufferSizeSlider.setValue(50);
    bufferSizeSlider.addChangeListener(new ChangeListener()
    {

      @Override
      public void stateChanged(ChangeEvent e)
      {
        xRange = 150 * ((JSlider)e.getSource()).getValue();


      }
    });

    bufferSizeSlider.setPreferredSize(new Dimension(100, 24));
    frame.getContentPane().add(bufferSizeSlider, "cell 0 0");
    frame.setSize(800, 400);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
      }
    });

    delay = speepSlider.getValue();
    xRange = 150 * bufferSizeSlider.getValue();

    frame.setVisible(true);

  }

  private void setupCombobox() {
    Object[] items = null;
    // If loading the class or reading its fields throws, the error is printed, and the combo box
    // gets neither items nor an action listener.
    try {
      Class cls = Class.forName("se.alretra.microconf.system.model.ISystemValues");
      Field[] fieldlist = cls.getDeclaredFields();
      items = new Object[fieldlist.length];
      System.out.println("items " + items.length);
      for(int i = 0; i < fieldlist.length; i++) {
        Field fld = fieldlist[i];
        items[i] = fld.getName();
      }
      AutoCompleteSupport.install(comboBox, GlazedLists.eventListOf(items));
      comboBox.addActionListener(new ActionListener()
      {

        @Override
        public void actionPerformed(ActionEvent arg0)
        {
          // A comboBoxChanged event counts only when it carries modifier flags. A comboBoxEdited
          // event, raised when typed text is confirmed, always counts. Any other selection change
          // adds no trace.
          if(arg0.getActionCommand().equals("comboBoxChanged") && arg0.getModifiers() != 0 ||
             (arg0.getActionCommand().equals("comboBoxEdited")))
            try
            {
              Field fld = cls.getField(comboBox.getSelectedItem().toString());
              try {
                // For a static field, getInt ignores its object argument. The constant's value is
                // both the index requested from the communication layer and the key in traces.
                communication.registerForValue(fld.getInt(arg0));
                System.out.print("added trace" + comboBox.getSelectedItem().toString() + " " + fld.getInt(
                    arg0));
                Trace2DOscilloscope trace = new Trace2DOscilloscope();
                Color c = colorIterator.next();
                System.out.println("color " + c);
                // The colour comes from the number of traces already on the chart modulo the seven
                // entries, so the eighth trace reuses red.
                trace.setColor((Color)color[chart.getTraces().size() % color.length]);
                trace.setName(comboBox.getSelectedItem().toString());
                chart.addTrace(trace);
                traces2.add(trace);
                traces.put(fld.getInt(arg0), trace);
              } catch(IllegalArgumentException e) {
                MicroLogger.getLogger().exception(e);
              } catch(IllegalAccessException e) {
                MicroLogger.getLogger().exception(e);
              }
            } catch(SecurityException e)  {
              MicroLogger.getLogger().exception(e);
            } catch(NoSuchFieldException e)  {
              MicroLogger.getLogger().exception(e);
            }

        }
      }
          );
    } catch(Throwable e) {
      System.err.println(e);
    }
  }

  @Override
  public void parameterChanged(final int index, final int value)
  {
  }

  @Override
  public void valueChanged(final int index, final int value)
  {
    // Values that arrive while paused are dropped, not buffered.
    if(!pause) {
      Trace2DOscilloscope trace = traces.get(index);
      if(trace != null) {
        counter = System.currentTimeMillis();
        trace.addPoint(counter, value);

        // Every trace gets the same cutoff, counter minus xRange, whether or not it received this
        // value. For example, at time T with the default window the cutoff is T minus 7500 ms.
        Object lock = chart.getTreeLock();
        for(Trace2DOscilloscope oscilloscope : traces2) {
          synchronized(lock) {

            oscilloscope.removeOldPoints((double) counter - xRange);
          }
        }
      }
    }
  }

  @Override
  public void alarmChanged(final Alarm alarm)
  {
  }

  @Override
  public void registerModel(final IModel model)
  {
  }
}
