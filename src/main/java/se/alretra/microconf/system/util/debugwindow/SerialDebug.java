/*
 * Debug window that logs serial traffic as coloured lines: tx appends outgoing text in blue on
 * yellow, and rx appends incoming text in red on green. Both strip all whitespace from the text,
 * add a newline, and scroll to the end unless the ScrollLock box is ticked. It can also be run on
 * its own through main.
 */
package se.alretra.microconf.system.util.debugwindow;

import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

public class SerialDebug extends JFrame {

    private final JPanel contentPane;

    private final StyledDocument doc;
    private final SimpleAttributeSet inText;
    private final SimpleAttributeSet outText;

    private final JTextPane textPane;

    private final JCheckBox scrollock;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		try {
		    SerialDebug frame = new SerialDebug();
		    frame.setVisible(true);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});
    }

    /**
     * Create the frame.
     */
    public SerialDebug() {
	// Closing this window ends the whole JVM.
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	setBounds(100, 100, 450, 300);
	contentPane = new JPanel();
	contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	setContentPane(contentPane);
	contentPane.setLayout(new MigLayout("", "[grow]", "[grow][]"));

	JScrollPane scrollPane = new JScrollPane();
	contentPane.add(scrollPane, "cell 0 0,grow");

	textPane = new JTextPane();
	textPane.setContentType("text/html");

	scrollPane.setViewportView(textPane);

	scrollock = new JCheckBox("ScrollLock");
	contentPane.add(scrollock, "cell 0 1");

	doc = textPane.getStyledDocument();

	inText = new SimpleAttributeSet();
	StyleConstants.setForeground(inText, Color.RED);
	StyleConstants.setBackground(inText, Color.green);
	StyleConstants.setBold(inText, true);

	outText = new SimpleAttributeSet();
	StyleConstants.setForeground(outText, Color.BLUE);
	StyleConstants.setBackground(outText, Color.YELLOW);
	StyleConstants.setBold(outText, true);

	// The frame shows itself on construction, so callers need not call setVisible.
	setVisible(true);
    }

    public void tx(String data) {
	// Every whitespace run is removed, not just the ends: 01 02\r\n becomes 0102 followed by a
	// newline.
	data = data.replaceAll("\\s+", "").trim() + "\n";
	try {
	    doc.insertString(doc.getLength(), data, outText);

	    // Moving the caret to the end makes the text pane scroll to the newest line; with
	    // ScrollLock ticked the view stays where it is.
	    if (!scrollock.isSelected()) {
		textPane.setCaretPosition(doc.getLength());
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Same as tx apart from the inText style.
     */
    public void rx(String data) {
	data = data.replaceAll("\\s+", "").trim() + "\n";
	try {
	    doc.insertString(doc.getLength(), data, inText);

	    if (!scrollock.isSelected()) {
		textPane.setCaretPosition(doc.getLength());
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }
}
