/*
 * Shows a signed integer as a centre-zero pair of bars followed by its number as text. Negative
 * values fill the left bar, which is drawn mirrored so it grows leftward from the middle. Positive
 * values fill the right bar, and zero leaves both bars empty. Each bar tops out at 127, and each
 * setValue call also sets the bar colour from the value's sign and size.
 */
package se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RenderInt8 extends JPanel implements ISetValue{

	private final JProgressBar progressBarLeft;
	private final JProgressBar progressBarRight;
	private final JTextField textField;

	public RenderInt8() {

		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		setAlignmentY(Component.TOP_ALIGNMENT);
		setAlignmentX(Component.LEFT_ALIGNMENT);

		// Three columns: the mirrored bar, the normal bar, then the text field, which takes the
		// spare width.
		setLayout(new MigLayout("fill, debug, gapx 0,gapy 0,insets 0", "[][][grow]", "[]"));

		progressBarLeft = new reversedProgressBar();
		progressBarLeft.setMaximum(127);
		progressBarLeft.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		progressBarLeft.setBorder(null);
		add(progressBarLeft, "flowx,cell 0 0,grow");
		progressBarLeft.setStringPainted(true);

		setDoubleBuffered(true);

		progressBarRight = new JProgressBar();
		progressBarRight.setMaximum(127);
		add(progressBarRight, "cell 1 0,grow");
		progressBarRight.setStringPainted(true);
		progressBarLeft.setStringPainted(true);

		textField = new JTextField();
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		textField.setMinimumSize(new Dimension(34, 20));
		textField.setBorder(null);
		add(textField, "cell 2 0,growx");
		textField.setColumns(10);


	}

	// class for flipping orientation of leftBar
	@SuppressWarnings("serial")
	public class reversedProgressBar extends JProgressBar {
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			// Mirrors horizontally by scaling x by -1 and then shifting back by the width, so the
			// fill is painted from the right edge toward the left.
			g2d.scale(-1, 1);
			g2d.translate(-getWidth(), 0);

			super.paintComponent(g2d);
		}
	}


	@Override
	public void setValue(Object value) {


		// The value must be a non-null Integer; the cast unboxes it.
		int val = (int)value;

		textField.setText(val + " ");

		// both left and right bar empty => yellow color
		if(val == 0){
			progressBarLeft.setValue(0);
			progressBarRight.setValue(0);

			progressBarLeft.setForeground(Color.yellow);
			progressBarRight.setForeground(Color.yellow);

		} else {
			progressBarLeft.setForeground(Color.blue);
			progressBarRight.setForeground(Color.blue);
		}

		// left bar
		if (val < 0){

			// The magnitude goes to the left bar. Example: -40 fills it to 40 of 127, and a value
			// past -127 shows as a full bar.
			progressBarLeft.setValue(val*-1); // left hand bar is flipped
			progressBarRight.setValue(0); // make sure only single bar can be positive

		} 

		// right bar
		if (val > 0){

			progressBarLeft.setValue(0); // make sure only single bar can be positive
			progressBarRight.setValue(val);

		}

		// This runs after the sign checks, so it overrides blue: any magnitude of 2 or more ends
		// red. Example: 5 is red, -1 and 1 stay blue, 0 is yellow.
		if (Math.abs(val) > 1){
			progressBarLeft.setForeground(Color.red);
			progressBarRight.setForeground(Color.red);
		}

		// Painted strings stay on, but empty strings replace the default percentage text, so the
		// bars show no label.
		progressBarLeft.setString("");
		progressBarRight.setString("");


	}
}
