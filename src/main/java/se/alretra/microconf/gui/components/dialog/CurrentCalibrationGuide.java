/*
 * Runs a ten-step calibration dialog (states 0 to 9) that puts pairs of A/B model parameters into
 * calibration mode one function at a time and lets the right joystick of the connected machine
 * nudge the chosen value. open snapshots the joystick and digital-input function parameters,
 * overwrites them with fixed values, starts a 100 ms polling thread and enters state 0. nextState,
 * reached from the Prev/Next buttons or the machine's digital inputs, swaps in a FunctionInfo and
 * slider pair for steps 1 to 8 and restores the snapshot at step 9. valueChanged records joystick
 * position and direction currents that the polling thread's updateParameter turns into integer
 * parameter changes. exit stops the thread, restores the snapshot, deregisters from the model and
 * hides the dialog.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.CurrentSettingsRangeSlider;
import se.alretra.microconf.gui.components.FunctionTimer;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.gui.tiltrotator.setupGuide.FunctionInfo;
import se.alretra.microconf.gui.tiltrotator.setupGuide.FunctionInfoFactory;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.event.IListener;

public class CurrentCalibrationGuide extends MicroDialog implements IModelListener {

	private static final long serialVersionUID = -1005739573209619134L;
	private final DialogManager dialogManager;
	private final JFrame frame;

	JButton okButton;

	/**
	 * Value of parameter 97 captured by saveJoystickFunctions and written back by
	 * restoreJoystickFunctions; the other saved* fields work the same way for parameters 66 to 71
	 * and 78 to 82.
	 */
	private int savedUser;

	private IModel model;
	private int savedLeftJoystickFunction1;
	private int savedLeftJoystickFunction2;
	private int savedLeftJoystickFunction3;
	private int savedRightJoystickFunction1;
	private int savedRightJoystickFunction2;
	private int savedRightJoystickFunction3;

	/**
	 * Loop condition of the polling thread started in open; exit clears it, so the thread ends
	 * after its current 100 ms sleep.
	 */
	protected boolean isActive;

	/**
	 * Absolute right-joystick position rebuilt in valueChanged from the midpoint plus or minus a
	 * reported deflection; updateParameter reads it to get the deflection back.
	 */
	private int rightJoystickValue = 512;

	/**
	 * FunctionInfo of the current step; it is null before the first step and in states 0 and 9,
	 * which turns updateParameter and the update*parameter methods into no-ops.
	 */
	FunctionInfo f;
	
	/**
	 * Latest values reported for f's current indices; updateParameter compares the two direction
	 * currents to decide whether A or B is adjusted.
	 */
	private int ASizeCurrent;
	private int BSizeCurrent;
	private int ADirCurrent;
	private int BDirCurrent;
	
	/**
	 * -1 until open's first nextState(true) moves it to 0; after that it stays within 0 to 9 and
	 * doubles as the image index.
	 */
	int state = -1;
	private int rightJoystickMidPoint;
	/**
	 * Accumulates the fractional per-poll steps from updateParameter until their magnitude exceeds
	 * 1.
	 */
	float changeRate;
	float lastChangeValue;
	/**
	 * thisTime and lastTime debounce the digital-input steps in valueChanged with a 300 ms window.
	 */
	private long thisTime;
	private long lastTime;
	private int savedLeftDigitalFunction1;
	private int savedLeftDigitalFunction2;
	private int savedRightDigitalFunction1;
	private int savedRightDigitalFunction2;
	private int savedRightDigitalFunction3;
	Container container;
	private final CurrentSettingsRangeSlider currentSettingsRangeSliderB;
	private final CurrentSettingsRangeSlider currentSettingsRangeSliderA;
	private final JToggleButton symmetryLock;

	private int maxA;
	private int minA;
	private int maxB;
	private int minB;
	private final JTextPane textPane;
	
	CurrentSettingsRangeSlider[][] s;
	
	/**
	 * Eight sliders rebuilt by initsliders on each open; each pair serves both the min and max
	 * step of one function.
	 */
	private CurrentSettingsRangeSlider rotationFeederAslider;
	private CurrentSettingsRangeSlider rotationFeederBslider;
	private CurrentSettingsRangeSlider rotationOuterAslider;
	private CurrentSettingsRangeSlider rotationOuterBslider;
	private CurrentSettingsRangeSlider tiltFeederAslider;
	private CurrentSettingsRangeSlider tiltFeederBslider;
	private CurrentSettingsRangeSlider tiltOuterAslider;
	private CurrentSettingsRangeSlider tiltOuterBslider;
	
	/**
	 * Slider pair currently added to row 0; nextState removes it before the fields are pointed at
	 * the next pair.
	 */
	private CurrentSettingsRangeSlider leftSlider;
	private CurrentSettingsRangeSlider rightSlider;
	
	private final FunctionTimer functionTimer;
	final JLabel timerLabel;
	ImagePanel imagePanel;
	/**
	 * Side chosen by the last poll where the direction currents differed; kept unchanged when they
	 * are equal.
	 */
	private boolean lastDirIsA;
	JButton btnPrev;
	JButton btnExit;
	JButton btnNext;
	/**
	 * When selected, flips the sign of the joystick deflection in updateParameter.
	 */
	private final JCheckBox invRightCheckBox;
	
	/**
	 * Draws the picture and caption for the current state; index 0 has no image and indices 0 and
	 * 9 have empty captions.
	 */
	public class ImagePanel extends JPanel {
		BufferedImage[] images = new BufferedImage[10];
		int index;
		String[] s;
		
		public ImagePanel() {
			setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			setBackground(Color.white);
			index = 0;
			try {
				// Each function's two steps share one picture, with odd indices captioned MIN and
				// even ones MAX.
				images[1] = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/tiltrotguide/rot-pyts.png"));
				images[2] = images[1];
				images[3] = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/tiltrotguide/rot-ec.png"));
				images[4] = images[3];
				images[5] = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/tiltrotguide/tilt-pyts.png"));
				images[6] = images[5];
				images[7] = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/tiltrotguide/tilt-ec.png"));
				images[8] = images[7];
				images[9] = ImageIO.read(Main.class.getResource("/se/alretra/microconf/images/tiltrotguide/tillsammans.png"));
				
				s = new String[] { "", "MIN", "MAX", "MIN", "MAX", "MIN", "MAX", "MIN", "MAX", "" }; 
			
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		/**
		 * Only stores the index; the change shows on the next repaint, and the index must stay
		 * within 0 to 9 to fit both arrays.
		 */
		public void setImage(int index) {
			this.index = index;
		}
	
		@Override
		public void paint(Graphics g) {
			super.paint(g);
		
			// Works on a copy of the graphics context so the hints and font set below do not carry
			// over to other painting.
			Graphics2D g2d = (Graphics2D)g.create();

			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			
			if (images[index] != null) {
				// Image placed 5% from the left and 10% from the top, scaled to 60% of its pixel
				// size, e.g. a 500x400 image draws as 300x240.
				g2d.drawImage(images[index], (int)(getWidth()*0.05), (int)(getHeight() *0.1), (int)(images[index].getWidth() * 0.6), (int)(images[index].getHeight() * 0.6), null);
			}
			
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Font font = new Font("Dialog", Font.BOLD, 30);
	        g2d.setFont(font);
	        // Caption is drawn 25 px above the bottom and 25 px left of the horizontal centre.
	        g2d.drawString(s[index], getWidth()/2 -25, getHeight()-25);
		}
	}

	/**
	 * Lays out five columns and three rows: row 0 holds the slider pair around a 50 px middle
	 * column with the symmetry lock and timer, row 1 the image and help text, row 2 the buttons.
	 */
	public CurrentCalibrationGuide(JFrame frame, DialogManager dialogManager) {
		super(frame, dialogManager);
		this.frame = frame;
		this.dialogManager = dialogManager;
		container = getContentPane();
		this.container.setLayout(new MigLayout("", "[220,grow,shrink 0][220,shrink 0][50,shrink 0][220,shrink 0][220,shrink 0]", "[88.00][350.00px,grow][]"));
		
		symmetryLock = new JToggleButton();
		// Selecting the lock slaves f's B parameter to its A parameter in the model; deselecting
		// removes that link.
		symmetryLock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (symmetryLock.isSelected()) {
					setSymetrical();
				}
				else {
					clearSymetrical();
				}
			}
		});
		symmetryLock.setSelectedIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/symlock-active.png")));
		symmetryLock.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/symlock-inactive.png")));
		getContentPane().add(symmetryLock, "flowy,cell 2 0,alignx center");
		// Kept hidden until init shows it for a calibration step.
		symmetryLock.setVisible(false);
		
		imagePanel = new ImagePanel();
		imagePanel.setVisible(true);
		getContentPane().add(imagePanel, "cell 0 1,grow");

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(500, 200));
		this.getContentPane().add(scrollPane, "cell 1 1 4 1,grow");
		
		textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setPreferredSize(new Dimension(500,100));

		scrollPane.setViewportView(textPane);
		textPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		textPane.setContentType("text/html");
		
		btnPrev = new JButton();
		btnPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextState(false);
			}
		});
		this.container.add(btnPrev, "flowx,cell 0 2,alignx left");
		
		btnExit = new JButton();
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		this.container.add(btnExit, "cell 1 2 3 1,alignx center");
		
		btnNext = new JButton();
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextState(true);
			}
		});
		
		invRightCheckBox = new JCheckBox("Invert right");
		getContentPane().add(invRightCheckBox, "flowx,cell 4 2,alignx right");
		this.container.add(btnNext, "cell 4 2,alignx right");

		timerLabel = new JLabel("0.0 s");
		this.container.add(timerLabel, "cell 2 0,alignx center");

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
			}
		});
		
		currentSettingsRangeSliderA = new CurrentSettingsRangeSlider("", 0,0,0, true, null, 0);
		currentSettingsRangeSliderB = new CurrentSettingsRangeSlider("", 0,0,0, true, null, 0);
		
		// Closing the window does nothing by itself and is routed to exit, so saved parameters are
		// restored on close too.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		WindowListener exitListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		
		addMicroDialogWindowListener(exitListener);
		s = new CurrentSettingsRangeSlider[8][2];
		// Receives every valueChanged report (see the end of valueChanged), is built with the
		// index set 17 to 20, and its events are shown in timerLabel on the event thread; empty
		// events leave the label unchanged.
		functionTimer = new FunctionTimer(new IListener() {
			@Override
			public void eventOccured(final Object event) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!event.equals("")) {
							try {
								timerLabel.setText(event + " s");
							} catch (NumberFormatException nfe) {
							}
						}
					}
				});
			}
		}, new HashSet<>(Arrays.asList(
				new Integer[] { 17, 18, 19, 20 })));

		pack();
	}

		/**
		 * Runs on the event thread, and the order matters: model is set before initsliders
		 * registers the new sliders with it, and saveJoystickFunctions runs before
		 * setJoystickFunctionsToUnused so the original values are captured.
		 */
		public void open(final IModel model) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
				UiUtils.incNonPersistentStatCounter("wizard tiltrotor open");
				setTitle(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.windowTitle"));

				CurrentCalibrationGuide.this.model = model;
				state = -1;
				if (model == null) {
					System.out.println("CurrentCalibrationGuide.open() \tif (model == null) { ---------"); 
					System.exit(3);
					}
				
				initsliders();
				
				btnPrev.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.button.previous"));
				btnNext.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.button.next"));
				btnExit.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.button.exit"));
				invRightCheckBox.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.button.invertRight"));
				textPane.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.info.introduction"));

				// Parameter 9 is taken as the joystick centre used by valueChanged and
				// updateParameter.
				rightJoystickMidPoint = model.getParameter(9);
				
				setLocationRelativeTo(frame);

				saveJoystickFunctions(model);
				setJoystickFunctionsToUnused(model);

				isActive = true;

				// Polls updateParameter about every 100 ms until exit clears isActive.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (isActive) {
							updateParameter();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				
				// initsliders has already replaced the eight slider fields, but leftSlider and
				// rightSlider still refer to the previous session's pair, which is removed here.
				if (leftSlider != null) {
					getContentPane().remove(leftSlider);
				}
				if (rightSlider != null) {
					getContentPane().remove(rightSlider);
				}
				
				// Moves from -1 to state 0; with state not above 0, no sliders are removed.
				nextState(true);
				model.addListener(CurrentCalibrationGuide.this);
			}});
		}

		@Override
		public void parameterChanged(int index, int value) {
		}

		@Override
		public void registerModel(IModel model) {
		}

		/**
		 * May be called off the event thread, so all state updates are queued onto it; only the
		 * FunctionTimer is fed directly on the caller's thread.
		 */
		@Override
		public void valueChanged(final int index, final int value) {
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					if (f != null) {
						// The checks are independent, so one index can update several of the
						// fields.
						if (index == f.ASizecurrentIndex) {
							ASizeCurrent = value;
						}
						if (index == f.BSizecurrentIndex) {
							BSizeCurrent = value;
						}
						if (index == f.ADircurrentIndex) {
							ADirCurrent = value;
						}
						if (index == f.BDircurrentIndex) {
							BDirCurrent = value;
						}
					}
					
					// Indices 3 and 4 carry the deflection on either side of the midpoint; with
					// midpoint 512, a value of 500 on index 3 gives 1012, which is capped at
					// 2*512-100 = 924, and a result below zero on index 4 is replaced by 100.
					switch (index) {
					case 3:
						rightJoystickValue = rightJoystickMidPoint + value;
						if (rightJoystickValue > 2*rightJoystickMidPoint -100) {
							rightJoystickValue = 2*rightJoystickMidPoint -100;
						}
						lastTime = thisTime;
						break;
					case 4:
						rightJoystickValue = rightJoystickMidPoint - value;
						if (rightJoystickValue < 0) {
							rightJoystickValue = 100;
						}
						lastTime = thisTime;
						break;

					default:
						break;
				}
				// A handled step sets lastTime to now, so index-29 reports within the next 300 ms
				// do not step again; joystick reports also move lastTime forward.
				thisTime = System.currentTimeMillis();
				if (thisTime - lastTime > 300) {
					if (index == 29) {
						
						int DI_L1_NRM_BIT = 1<<0;
						int DI_R1_NRM_BIT = 1<<1;
						int DI_L2_NRM_BIT = 1<<2;
						int DI_R2_NRM_BIT = 1<<3;
						int DI_L3_BIT = 1<<4;
						int DI_R3_BIT = 1<<5;
						
						// right buttons step forward, left buttons step back
						if ((value & DI_R1_NRM_BIT) != 0) {
							lastTime = thisTime;
							nextState(true);
						}
						if ((value & DI_R2_NRM_BIT) != 0) {
							lastTime = thisTime;
							nextState(true);
						}
						if ((value & DI_R3_BIT) != 0) {
							lastTime = thisTime;
							nextState(true);
						}
						if ((value & DI_L1_NRM_BIT) != 0) {
							lastTime = thisTime;
							nextState(false);
						}
						if ((value & DI_L2_NRM_BIT) != 0) {
							lastTime = thisTime;
							nextState(false);
						}
						if ((value & DI_L3_BIT) != 0) {
							lastTime = thisTime;
							nextState(false);
						}
						
					}
				}}});

			functionTimer.valueChanged(index, value);
		}
			
		/**
		 * Synchronized because it is reached from both the button handlers and the queued
		 * valueChanged work; forward steps stop at 9 and backward steps stop at 0.
		 */
		public synchronized void nextState(boolean increment) {
			boolean update = false;
			if (increment) {
				if (state < 9) {
					// State 0 has no sliders in the pane, so removal is skipped when leaving it.
					if (state > 0) {
						getContentPane().remove(leftSlider);
						getContentPane().remove(rightSlider);
					}
					UiUtils.incNonPersistentStatCounter("wizard tiltrotor next");
					state++;
					update = true;
				}
				if (state == 9) {
				}
			} else {
				if (state > 0) {
					// State 9 restored the saved functions, so leaving it backwards puts the fixed
					// values back.
					if (state == 9) {
						setJoystickFunctionsToUnused(model);
					}
					// At state 9 the pair was already removed on the way in; removing a component
					// that is not a child does nothing in Swing.
					getContentPane().remove(leftSlider);
					getContentPane().remove(rightSlider);
					UiUtils.incNonPersistentStatCounter("wizard tiltrotor prev");
					state--;
					update = true;
				}
			}

			// Before f is replaced, the previous step's A and B calibration parameters are set
			// back to 0, so only the new step's pair is in calibration mode.
			if (update) {
				if (f != null) {
					model.setParameter(f.AcalibrationParameterIndex, 0, true);
					model.setParameter(f.BcalibrationParameterIndex, 0, true);
				}
			
				btnNext.setEnabled(true);
				btnPrev.setEnabled(true);
				
				// Steps 1-2, 3-4, 5-6 and 7-8 each share a slider pair but get a different
				// FunctionInfo from the factory.
				switch (state) {
				case 0: 
					f = null;
					timerLabel.setVisible(false);
					setJoystickFunctionsToUnused(model);
					symmetryLock.setVisible(false);
					textPane.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.info.introduction"));
					
					btnPrev.setEnabled(false);
					invalidate();
					repaint();
					pack();
					break;
				case 1: 
					f = FunctionInfoFactory.createRotationFeederMinInfo(model);
					leftSlider = rotationFeederAslider;
					rightSlider = rotationFeederBslider;
					
					init(model, state);
					
					break;
				case 2: 
					f = FunctionInfoFactory.createRotationFeederMaxInfo(model);
					leftSlider = rotationFeederAslider;
					rightSlider = rotationFeederBslider;
					
					init(model, state);

					break;
				case 3: 
					f = FunctionInfoFactory.createRotationOuterMinInfo(model);
					leftSlider = rotationOuterAslider;
					rightSlider = rotationOuterBslider;
					
					init(model, state);

					break;
				case 4: 
				
					f = FunctionInfoFactory.createRotationOuterMaxInfo(model);
					leftSlider = rotationOuterAslider;
					rightSlider = rotationOuterBslider;

					init(model, state);

					break;
				case 5:
					f = FunctionInfoFactory.createTiltFeederMinInfo(model);
					leftSlider = tiltFeederAslider;
					rightSlider = tiltFeederBslider;
					
					init(model, state);

					break;
				case 6:
					f = FunctionInfoFactory.createTiltFeederMaxInfo(model);
					leftSlider = tiltFeederAslider;
					rightSlider = tiltFeederBslider;
					
					init(model, state);

					break;
				case 7:
					f = FunctionInfoFactory.createTiltOuterMinInfo(model);
					leftSlider = tiltOuterAslider;
					rightSlider = tiltOuterBslider;
					
					init(model, state);

					break;
				case 8:
					f = FunctionInfoFactory.createTiltOuterMaxInfo(model);
					leftSlider = tiltOuterAslider;
					rightSlider = tiltOuterBslider;
					
					init(model, state);

					break;
				case 9:
					f = null;
					timerLabel.setVisible(false);
					restoreJoystickFunctions(model);
					symmetryLock.setVisible(false);
					textPane.setText(LanguageManager.getLanguage().getString("tiltRotorCurrentCalibrationGuide.info.test"));
					textPane.setCaretPosition(0);
					btnNext.setEnabled(false);
					invalidate();
					repaint();
					pack();
					break;
					default:
						break;
					}
				imagePanel.setImage(state);
				}
			}

		/**
		 * Requires f, leftSlider and rightSlider to be set for the new state; it shows the lock in
		 * the state the model reports, puts both calibration parameters into f's calibration mode
		 * and writes f's function index into parameter 66.
		 */
		private void init(IModel model, int currentState) {
			symmetryLock.setSelected(isSymetrical());
			symmetryLock.setVisible(true);
			timerLabel.setVisible(true);
			
			model.setParameter(f.AcalibrationParameterIndex, f.calibrationModeValue, true);
			model.setParameter(f.BcalibrationParameterIndex, f.calibrationModeValue, true);
			model.setParameter(66, f.functionIndex, true);
			
			getContentPane().add(leftSlider, "cell 0 0 2 1,grow");
			getContentPane().add(rightSlider, "cell 3 0 2 1,grow");
			// Odd states enable only the left slider and even states only the right, e.g. state 3
			// enables the left and disables the right.
			leftSlider.setEnabled(currentState%2 == 1);
			rightSlider.setEnabled(currentState%2 == 0);

			textPane.setText(LanguageManager.getLanguage().getString(f.description));
			invalidate();
			repaint();
			pack();
		}
			
		private void calculateChange() {
			
		}

		/**
		 * Called by the polling thread; values of 10 or less are read as no deflection, and within
		 * 20 of the centre nothing changes and changeRate keeps its value.
		 */
		private void updateParameter() {
			if (f == null) {
				return;
			}
			int change = 0;
			int diff = 0;
			if (rightJoystickValue > 10) {
				if (invRightCheckBox.isSelected()) {
					diff = rightJoystickValue - rightJoystickMidPoint;
				}
				else {
					diff = rightJoystickMidPoint - rightJoystickValue;
				}
			}
			
			if ((Math.abs(diff)) < 20) {
				lastChangeValue = 0;
				return;
			}
			float f;
			// Shifting by 19 toward zero starts the scaled value near 0 at the dead-zone edge;
			// e.g. diff 199 becomes 180 and f = 1.0.
			if (diff < 0) {
				diff += 19;

				f = diff / 180.0f;
			}
			else {
				diff -= 19;

				f = diff / 180.0f;
			}
			
			// steep response curve: small deflections change the value slowly
			float newValue = (float)Math.pow(f,5);
			
			changeRate += newValue;
			if (Math.abs(changeRate) > 1) {
				// Truncates toward zero and then discards the remainder, e.g. 1.7 yields a change
				// of 1 and the 0.7 is lost.
				change = (int)changeRate;
				changeRate = 0;
			}
			else {
				return;
			}

			if (this.ADirCurrent > this.BDirCurrent) {
				lastDirIsA = true;
			}
			else if (this.ADirCurrent < BDirCurrent) {
				lastDirIsA = false;
			}
			
			// With the lock on only A is written, leaving B to the slave link registered in
			// setSymetrical.
			if (symmetryLock.isSelected()) {
				updateAparameter(change);
			}
			else if (lastDirIsA) {
				updateAparameter(change);
			}
			else {
				updateBparameter(change);
			}
			
		}

		/**
		 * Needs f to be non-null; it is called only from init.
		 */
		private boolean isSymetrical() {
			return model.hasSlaveParameter(f.AparameterIndex);
		}

		private void setSymetrical() {
			model.addSlaveParameter(f.AparameterIndex, f.BparameterIndex);
		}

		private void clearSymetrical() {
			model.removeSlaveParameter(f.AparameterIndex, f.BparameterIndex);
		}
		
		private void updateAparameter(int change) {
			if (f == null) {
				return;
			}
			int newParameterValue = model.getParameter(f.AparameterIndex) + change;
			
			// Bounds are exclusive and an out-of-range result is dropped rather than clamped, e.g.
			// with max 100 a value of 99 plus 1 is not written.
			if (newParameterValue > f.aParameterMinValue && newParameterValue < f.aParameterMaxValue) {
				model.setParameter(f.AparameterIndex,newParameterValue ,true);
			}
		}
		
		private void updateBparameter(int change) {
			if (f == null) {
				return;
			}

			int newParameterValue = model.getParameter(f.BparameterIndex) + change;
			
			if (newParameterValue > f.bParameterMinValue && newParameterValue < f.bParameterMaxValue) {
				model.setParameter(f.BparameterIndex,newParameterValue ,true);
			}
		}
		
		@Override
		public void alarmChanged(Alarm alarm) {
		}

		/**
		 * Clears isActive first so the polling thread stops issuing changes, then restores
		 * parameters before deregistering; it assumes open has set model.
		 */
		public void exit() {
			isActive = false;
			cleanUp(model);

			model.removeListener(this);

			dialogManager.hideDialog(this);
		}
		
		/**
		 * Besides restoring the snapshot, it takes the current step's calibration parameters out
		 * of calibration mode, which nextState does only when it changes state.
		 */
		private void cleanUp(IModel model) {
			restoreJoystickFunctions(model);
			if (f != null) {
				model.setParameter(f.AcalibrationParameterIndex, 0, true);
				model.setParameter(f.BcalibrationParameterIndex, 0, true);
			}
		}

		/**
		 * Must run before setJoystickFunctionsToUnused, otherwise the fixed values would be saved
		 * and later restored in place of the originals.
		 */
		private void saveJoystickFunctions(IModel model) {
			savedUser = model.getParameter(97);

			savedLeftJoystickFunction1 = model.getParameter(66);
			savedLeftJoystickFunction2 = model.getParameter(67);
			savedLeftJoystickFunction3 = model.getParameter(68);
			savedRightJoystickFunction1 = model.getParameter(69);
			savedRightJoystickFunction2 = model.getParameter(70);
			savedRightJoystickFunction3 = model.getParameter(71);

			savedLeftDigitalFunction1 = model.getParameter(79);
			savedLeftDigitalFunction2 = model.getParameter(81);

			savedRightDigitalFunction1 = model.getParameter(78);
			savedRightDigitalFunction2 = model.getParameter(80);
			savedRightDigitalFunction3 = model.getParameter(82);
		}

		private void setJoystickFunctionsToUnused(IModel model) {
			model.setParameter(97, 0, true);

			model.setParameter(66, 0, true);// unused
			model.setParameter(67, 0, true);// unused
			model.setParameter(68, 0, true);// unused
			model.setParameter(69, 0, true);// unused
			model.setParameter(70, 0, true);// unused
			model.setParameter(71, 0, true);// unused

			model.setParameter(79, 13, true);// Unused
			model.setParameter(81, 13, true);// Unused

			model.setParameter(78, 13, true);// Unused
			model.setParameter(80, 13, true);// Unused
			model.setParameter(82, 13, true);// Unused
		}

		private void restoreJoystickFunctions(IModel model) {
			model.setParameter(97, savedUser, true);

			model.setParameter(66, savedLeftJoystickFunction1, true);
			model.setParameter(67, savedLeftJoystickFunction2, true);
			model.setParameter(68, savedLeftJoystickFunction3, true);
			model.setParameter(69, savedRightJoystickFunction1, true);
			model.setParameter(70, savedRightJoystickFunction2, true);
			model.setParameter(71, savedRightJoystickFunction3, true);

			model.setParameter(79, savedLeftDigitalFunction1, true);
			model.setParameter(81, savedLeftDigitalFunction2, true);

			model.setParameter(78, savedRightDigitalFunction1, true);
			model.setParameter(80, savedRightDigitalFunction2, true);
			model.setParameter(82, savedRightDigitalFunction3, true);
		}

		/**
		 * maxA, minA, maxB and minB are scratch values reassigned before each pair; the outer
		 * rotation and tilt sliders are linked to their feeder counterparts through
		 * setOtherSlider.
		 */
		public void initsliders() {
			int i = 0;
			maxA = 41; minA = 40;
			maxB = 43; minB = 42;
			rotationFeederAslider = new CurrentSettingsRangeSlider("tiltrot.currents.rotation_feeder_a", minA, maxA, 137, true, null, 15);
			rotationFeederBslider = new CurrentSettingsRangeSlider("tiltrot.currents.rotation_feeder_b", minB, maxB, 138, true, null, 15);
			rotationFeederAslider.registerModel(model);
			rotationFeederBslider.registerModel(model);

			maxA = 25; minA = 24;
			maxB = 27; minB = 26;
			rotationOuterAslider = new CurrentSettingsRangeSlider("tiltrot.currents.rotation_a", minA, maxA, 137, false, null, 17);
			rotationOuterBslider = new CurrentSettingsRangeSlider("tiltrot.currents.rotation_b", minB, maxB, 138, false, null, 18);
			rotationOuterAslider.registerModel(model);
			rotationOuterBslider.registerModel(model);
			
			rotationOuterAslider.setOtherSlider(rotationFeederAslider);
			rotationOuterBslider.setOtherSlider(rotationFeederBslider);
			
			maxA = 45; minA = 44;
			maxB = 47; minB = 46;
			tiltFeederAslider = new CurrentSettingsRangeSlider("tiltrot.currents.tilt_feeder_a", minA, maxA, 139, true, null, 15);
			tiltFeederBslider = new CurrentSettingsRangeSlider("tiltrot.currents.tilt_feeder_b", minB, maxB, 140, true, null, 15);
			tiltFeederAslider.registerModel(model);
			tiltFeederBslider.registerModel(model);

			maxA = 29; minA = 28;
			maxB = 31; minB = 30;
			tiltOuterAslider = new CurrentSettingsRangeSlider("tiltrot.currents.tilt_a", minA, maxA, 139, false, null, 19);
			tiltOuterBslider = new CurrentSettingsRangeSlider("tiltrot.currents.tilt_b", minB, maxB, 140, false, null, 20);
			tiltOuterAslider.registerModel(model);
			tiltOuterBslider.registerModel(model);
			
			tiltOuterAslider.setOtherSlider(tiltFeederAslider);
			tiltOuterBslider.setOtherSlider(tiltFeederBslider);
	}
		
		@Override
	    public void paint(Graphics g) {
			super.paint(g);
		}
	}
