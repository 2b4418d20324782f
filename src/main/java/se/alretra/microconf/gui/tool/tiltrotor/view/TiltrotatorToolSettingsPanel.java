/*
 * Shows four setting groups (rotation, tilt, extra1, extra2), each holding three percentage
 * sliders for speed, soft start and soft stop, and each slider tagged with a tool parameter
 * number. A finished user move on a slider goes to the listener as setToolParameter with the last
 * loaded tool's absolute index. update loads the slider values from a tool model on the Swing
 * thread and records that index. update, setEnabled and setMaximum raise the shared autoChange
 * flag around their own slider writes, so those writes are not sent back as user edits.
 */
package se.alretra.microconf.gui.tool.tiltrotor.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.tool.tiltrotor.controller.ToolViewCtrl;
import se.alretra.microconf.system.model.tool.IToolSettings;
import se.alretra.microconf.system.model.tool.toolToolModel;

public class TiltrotatorToolSettingsPanel extends JPanel implements IToolSettings
{
  /**
   * Receives setToolParameter calls; the constructor stores the controller here and setListener
   * replaces it.
   */
  private IToolViewEventListener controller;

  /**
   * Absolute index of the tool last loaded by update; it stays 0 until then, so earlier slider
   * moves are sent with index 0.
   */
  private int selectedToolAbsoluteIndex;
  /**
   * While true, SliderListener forwards nothing.
   */
  private boolean autoChange;
  
  // Panels
  private final FunctionSettingsPanel rotation;
  private final FunctionSettingsPanel tilt;
  private final FunctionSettingsPanel extra1;
  private final FunctionSettingsPanel extra2;

  /** Create the panel. */
  public TiltrotatorToolSettingsPanel(final ToolViewCtrl controller)
  {
    setLayout(new MigLayout("", "[grow]", "[grow][grow]"));
    this.controller = controller;

    // The three numbers per group are the speed, soft-start and soft-stop parameter keys, used
    // both for tool.getParameter and for setToolParameter.
    rotation = new FunctionSettingsPanel("common.rotation", 15, 23, 19);
    tilt = new FunctionSettingsPanel("common.tilt", 16, 24, 20);
    extra1 = new FunctionSettingsPanel("common.extra1", 17, 25, 21);
    extra2 = new FunctionSettingsPanel("common.extra2", 18, 26, 22);
    
    // update and setEnabled walk getComponents and cast every child to FunctionSettingsPanel, so
    // only these groups may be added here.
    add(rotation, "cell 0 0,grow");
    add(tilt, "cell 0 1,grow");
    add(extra1, "cell 0 2,grow");
    add(extra2, "cell 0 3,grow");
  }

  /** Slider with a label showing its value
   */ 
  class SliderWithValuePanel extends JPanel
  {
    private final JLabel valueLabel;
    private final JSlider slider;
    
    public SliderWithValuePanel(final JSlider slider)
    {
      this.slider = slider;
      
      setLayout(new MigLayout("", "[grow][::30px,shrink 0]", "[]"));
      setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
  
      add(slider, "cell 0 0");
      
      // Placeholder text, replaced on the first slider change or setValue.
      valueLabel = new JLabel("100");
      add(valueLabel, "cell 1 0");

      slider.addChangeListener(new ChangeListener()
      {
        @Override
        public void stateChanged(final ChangeEvent e)
        {
          // %-10s left-justifies to width 10, e.g. 42 becomes "42" followed by eight spaces.
          valueLabel.setText(String.format("%-10s", slider.getValue()));
        }
      });
    }
    
    public int getParameter()
    {
      // Reads the number that FunctionSettingsPanel stored before wrapping the slider; unboxing
      // throws NullPointerException if none was stored.
      return (Integer)slider.getClientProperty("parameter");
    }
    
    public void setValue(final int value)
    {
      // The label is also set directly because JSlider fires no change event when the new value
      // equals the current one.
      valueLabel.setText(String.format("%-10s", value));
      slider.setValue(value);
    } // setValue
      
    public void setMaximum(int limit)
    {
      // The limit is floored at 100, e.g. setMaximum(80) gives a maximum of 100; with value 120
      // and limit 110 the value first drops to 110.
      if ( limit < 100 )
        limit = 100;
      
      // The value is lowered to the new limit before the maximum changes, and this setValue still
      // runs before autoChange is set, so the lowered value is sent as the tool's new value.
      if ( slider.getValue() >= limit )
        slider.setValue(limit);
      
      // JSlider.setMaximum can itself clamp the value and fire a change event; the flag keeps that
      // event from being sent.
      autoChange = true;
      slider.setMaximum(limit);
      autoChange = false;
    } // setMaximum
  } // class SliderWithValuePanel
  
  /** Panel for Rotation, Tilt, Extra1, Extra2
   */ 
  class FunctionSettingsPanel extends JPanel implements LanguageManager.ILanguageListener
  {
    String title;
    private final SliderWithValuePanel speedPanel;
    private final SliderWithValuePanel softStartPanel;
    private final SliderWithValuePanel softStopPanel;
    
    public FunctionSettingsPanel(final String title, final int speedParameter, final int softStartParameter, final int softStopParameter)
    {
      this.title = title;
      setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), title, TitledBorder.LEADING, TitledBorder.TOP,null, new Color(0, 0, 0)));
      setLayout(new MigLayout("inset 0", "[][ ][ ]", "[20px][20px][20px]"));
      
      final SliderListener sliderListener = new SliderListener();

      final JSlider slider1 = new JSlider();
      final JSlider slider2 = new JSlider();
      final JSlider slider3 = new JSlider();

      // Speed runs 0 to 150; soft start and soft stop run 0 to 100.
      slider1.setMaximum(150);
      slider2.setMaximum(100);
      slider3.setMaximum(100);
      
      slider1.addChangeListener(sliderListener);
      slider2.addChangeListener(sliderListener);
      slider3.addChangeListener(sliderListener);

      // Each slider carries its parameter number as a client property, so one shared
      // SliderListener serves all three sliders.
      slider1.putClientProperty("parameter", speedParameter);
      slider2.putClientProperty("parameter", softStartParameter);
      slider3.putClientProperty("parameter", softStopParameter);

      speedPanel = new SliderWithValuePanel(slider1);
      softStartPanel = new SliderWithValuePanel(slider2);
      softStopPanel = new SliderWithValuePanel(slider3);

      // languageChanged reads these keys back to title each slider panel.
      speedPanel.putClientProperty("languageStringID", "tool.tabs.settings.speed");
      softStartPanel.putClientProperty("languageStringID", "tool.tabs.settings.softstart");
      softStopPanel.putClientProperty("languageStringID", "tool.tabs.settings.softstop");

      add(speedPanel, "cell 0 1");
      add(softStartPanel, "cell 1 1");
      add(softStopPanel, "cell 2 1");

      // Calling languageChanged right after registering sets the first titles, which is why the
      // children are added before this point.
      LanguageManager.registerListener(this);
      languageChanged(LanguageManager.getLanguage());
    } // FunctionSettingsPanel constructor

    @Override
    public void languageChanged(StringManager stringMgr)
    {
      ((TitledBorder)getBorder()).setTitle(stringMgr.getString(title));
  
      // Each JPanel child here is a SliderWithValuePanel with a TitledBorder and a key; its title
      // becomes the translated text plus " %".
      for ( final Component c : getComponents() )
        if ( c instanceof JPanel )
        {
          final JPanel panel = (JPanel)c;
          ((TitledBorder)panel.getBorder()).setTitle(stringMgr.getString((String)panel.getClientProperty("languageStringID")) + " %");
        }
    } // languageChanged
  } // class FunctionSettingsPanel
  
  /** SliderListener listens for interaction with a slider
   */
  class SliderListener implements ChangeListener
  {
    @Override
    public void stateChanged(final ChangeEvent e)
    {
      final JSlider slider = (JSlider) e.getSource();
      // Only settled values are sent: during a drag getValueIsAdjusting is true until release, so
      // a drag produces one call.
      if (!autoChange)
        if (!slider.getValueIsAdjusting())
        {
          final int value = slider.getValue();
          final int parameter = (Integer) slider.getClientProperty("parameter");

          controller.setToolParameter(selectedToolAbsoluteIndex, parameter, value);
        }
    } // stateChanged
  } // class SliderListener
  
  @Override
  public void update(final toolToolModel tool)
  {
    // The slider writes run on the Swing event thread; a null tool leaves the values and the index
    // unchanged.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (tool != null)
        {
          // The flag hides the loaded values from SliderListener; the index is stored after the
          // values, inside the same runnable.
          autoChange = true;
          for (final Component panel : getComponents())
            for (final Component c : ((FunctionSettingsPanel)panel).getComponents())
              if ( c instanceof SliderWithValuePanel )
              {
                final SliderWithValuePanel sliderPanel = (SliderWithValuePanel)c;
                sliderPanel.setValue(tool.getParameter(sliderPanel.getParameter()));
              }
          selectedToolAbsoluteIndex = tool.getAbsolutIndex();
          autoChange = false;
        }
      } // run
    }); // invokeLater(Runnable)
  } // update

  @Override
  public void setListener(final IToolViewEventListener listener)
  {
    this.controller = listener;
  }

  @Override
  public boolean isTiltrotatorToolSettings()
  {
    return true;
  }

  @Override
  public JComponent getComponent()
  {
    return this;
  }

  @Override
  public String getTitle()
  {
    return "tool.tabs.tiltrotator";
  }
  
  @Override
  public String getId()
  {
    return "tool.tiltrotator";
  }

  @Override
  public void setEnabled(final Boolean state)
  {
    autoChange = true;
    for (final Component panel : getComponents())
      for (final Component c : ((FunctionSettingsPanel)panel).getComponents())
        if ( c instanceof JPanel )
        {
         // The slider is the first child added by SliderWithValuePanel; disabling also resets it
         // to 0, which is not sent because autoChange is true.
         final JSlider slider = (JSlider) (((JPanel)c).getComponent(0));
         slider.setEnabled(state);
         if (!state)
            slider.setValue(0);
        }
    autoChange = false;
  }

  @Override
  public void setLimit(final int limit)
  {
    for (final Component  panel : getComponents())
    {
      // Child 0 of each group is its speedPanel, so only the speed sliders get the new maximum,
      // and soft start and soft stop keep 100.
      final Component c = ((FunctionSettingsPanel)panel).getComponent(0);
      if ( c instanceof SliderWithValuePanel )
      {
        final SliderWithValuePanel sliderPanel = (SliderWithValuePanel)c;
        sliderPanel.setMaximum(limit);
      }
    }
  } // setLimit
} // class TiltrotatorToolSettingsPanel
