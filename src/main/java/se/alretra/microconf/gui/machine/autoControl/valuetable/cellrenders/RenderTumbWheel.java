/*
 * Shows a signed integer as a centre-zero pair of bars followed by its number as text. Negative
 * values fill the left bar, which is drawn mirrored so it grows leftward from the middle. Positive
 * values fill the right bar, and zero leaves both empty. Each bar's range is 0 to 360, and each
 * setValue call also picks the bar colour from the value's sign and magnitude.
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
public class RenderTumbWheel extends JPanel implements ISetValue{

	private final JProgressBar progressBarLeft;
	private final JProgressBar progressBarRight;
	private final JTextField textField;

	public RenderTumbWheel() {

		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		setAlignmentY(Component.TOP_ALIGNMENT);
		setAlignmentX(Component.LEFT_ALIGNMENT);

		// Three columns: the mirrored bar, the normal bar, then the text field, which takes the
		// remaining width.
		setLayout(new MigLayout("fill, debug, gapx 0,gapy 0,insets 0", "[][][grow]", "[]"));

		progressBarLeft = new reversedProgressBar();
		
		progressBarLeft.setMaximum(360);
		progressBarLeft.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		progressBarLeft.setBorder(null);
		add(progressBarLeft, "flowx,cell 0 0,grow");
		progressBarLeft.setStringPainted(true);

		setDoubleBuffered(true);

		progressBarRight = new JProgressBar();
		progressBarRight.setMaximum(360);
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
			// Flips the drawing horizontally by scaling x by -1 and then translating back by the
			// component width, so the fill starts at the right edge.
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

			// The magnitude goes to the left bar. Example: -90 fills 90 of 360.
			progressBarLeft.setValue(val*-1); // left hand bar is flipped
			progressBarRight.setValue(0); // make sure only single bar can be positive

		} 

		// right bar
		if (val > 0){

			progressBarLeft.setValue(0); // make sure only single bar can be positive
			progressBarRight.setValue(val);

		}

		// Checked after the blue/yellow choice, so it wins. A magnitude of 360 or more, which
		// fills a bar completely, turns red. Example: 359 stays blue, while 360 or -400 ends red.
		if (Math.abs(val) > 359){
			progressBarLeft.setForeground(Color.red);
			progressBarRight.setForeground(Color.red);
		}

		// Painting stays on, but the empty strings suppress the default percentage label.
		progressBarLeft.setString("");
		progressBarRight.setString("");


	}
}
