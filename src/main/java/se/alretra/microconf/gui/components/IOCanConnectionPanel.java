/*
 * Displays the connection state of each CAN module as a three-state indicator, laid out as two
 * label/indicator column pairs split by a vertical separator. Six node IDs are bound to fixed
 * indicators at construction. eventOccured turns each NMT state event into state 2 or 1 on the
 * matching indicator and stamps that node's heartbeat time. A Swing timer sets to 0 any mapped
 * indicator whose node has been silent longer than 4 s. Up to four further node IDs claim hidden
 * spare slots in order of first arrival, while the TM and EM indicators sit in neither map and
 * change only through their two setters.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.CanConnectionStateHandler;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Shows CAN connections with all different CAN-modules. Updates the
 * indicators based on received heartbeats.
 * 
 */
public class IOCanConnectionPanel extends JPanel implements LanguageManager.ILanguageListener, IListener {

	private final ThreeStateIndicator agwIndicator;
	private final ThreeStateIndicator c2cIndicator;
	private final ThreeStateIndicator rotSensIndicator;
	private final ThreeStateIndicator tiltSensIndicator;
	private final ThreeStateIndicator tmIndicator;
	private final ThreeStateIndicator qcmIndicator;
	private final ThreeStateIndicator qlmIndicator;
	private final Timer checkConnectionTimer;
	/**
	 * Set from the size of the pre-seeded heartbeat map in the constructor, which is six. An
	 * indicator map size at or above it means the spare slots have started to fill.
	 */
	private final int N_KNOWN_IDS;
	/**
	 * Matches the four hidden spare label/indicator pairs, so indicators.size() can grow to
	 * N_KNOWN_IDS + 4 = 10 and no further.
	 */
	private final int N_POSSIBLE_UNKNOWN_IDS = 4;
	// Map IDs to timestamps
	private final Map<Integer, Long> heartbeats;
	// Map IDs to indicators. Unknown IDs are added in 'eventOccured' when their
	// heartbeats are received, since their ID numbers are only known then.
	private final Map<Integer, ThreeStateIndicator> indicators;
	private final ThreeStateIndicator unknownIndicator1;
	private final JLabel lblUnknown1;
	private final ThreeStateIndicator emIndicator;
	/**
	 * Kept as a field so that languageChanged can retitle the border after construction.
	 */
	private final TitledBorder titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP,
			null, null);
	private final JLabel lblQlm;
	private final JLabel lblQcm;
	private final JLabel lblEm;
	private final JLabel lblTm;
	private final JLabel lblTiltSens;
	private final JLabel lblRotSens;
	private final JLabel lblC2c;
	private final JLabel lblAgw;
	private final JLabel lblUnknown2;
	private final ThreeStateIndicator unknownIndicator2;
	private final JLabel lblUnknown3;
	private final ThreeStateIndicator unknownIndicator3;
	private final JLabel lblUnknown4;
	private final ThreeStateIndicator unknownIndicator4;

	public IOCanConnectionPanel() {

		setBorder(titleBorder);
		// Columns 0-1 and 3-4 hold label/indicator pairs, and column 2 holds the separator that
		// spans all six rows.
		setLayout(
				new MigLayout("", "[][grow 50][grow][][grow 50]", "[][][][][][]"));

		JSeparator separator = new JSeparator();
		separator.setOrientation(JSeparator.VERTICAL);
		add(separator, "cell 2 0 1 6,alignx center,growy");

		lblAgw = new JLabel("AGW");
		add(lblAgw, "cell 3 0");

		agwIndicator = new ThreeStateIndicator();
		add(agwIndicator, "cell 4 0,alignx trailing");

		lblC2c = new JLabel("C2C");
		add(lblC2c, "cell 3 1");

		c2cIndicator = new ThreeStateIndicator();
		add(c2cIndicator, "cell 4 1,alignx trailing");

		lblRotSens = new JLabel("ROT SENS");
		add(lblRotSens, "cell 3 2");

		rotSensIndicator = new ThreeStateIndicator();
		add(rotSensIndicator, "cell 4 2,alignx trailing");

		lblTiltSens = new JLabel("TILT SENS");
		add(lblTiltSens, "cell 3 3");

		tiltSensIndicator = new ThreeStateIndicator();
		add(tiltSensIndicator, "cell 4 3,alignx trailing");

		lblTm = new JLabel("TM");
		add(lblTm, "cell 0 0");

		tmIndicator = new ThreeStateIndicator();
		tmIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		add(tmIndicator, "cell 1 0,alignx trailing");

		lblEm = new JLabel("EM");
		add(lblEm, "cell 0 1");

		emIndicator = new ThreeStateIndicator();
		emIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		add(emIndicator, "cell 1 1,alignx trailing");

		lblQcm = new JLabel("QCM");
		add(lblQcm, "cell 0 2");

		qcmIndicator = new ThreeStateIndicator();
		qcmIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		add(qcmIndicator, "cell 1 2,alignx trailing");

		lblQlm = new JLabel("QLM");
		add(lblQlm, "cell 0 3");

		qlmIndicator = new ThreeStateIndicator();
		qlmIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		add(qlmIndicator, "cell 1 3,alignx trailing");

		// Runs on the Swing event thread on each timer tick. It reads the heartbeats and
		// indicators fields, which are assigned below but before the timer starts, so even the
		// first tick sees them filled.
		ActionListener checkHeartbeatsTimer = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				long ts = (new Date()).getTime();
				for (Map.Entry<Integer, Long> entry : heartbeats.entrySet()) {
					int nodeId = entry.getKey();
					long hbTs = entry.getValue();
					long diffMs = ts - hbTs;
					// Heartbeat timeout is 4 s
					if (diffMs > 16 * 250) {
						// Guards against a heartbeat entry with no indicator, for which get would
						// return null.
						if (indicators.containsKey(nodeId))
							indicators.get(nodeId).setState(0);
					}
				}
			}
		};
		heartbeats = new HashMap<Integer, Long>();
		indicators = new HashMap<Integer, ThreeStateIndicator>();
		// Seeding the known IDs with the current time gives each of them a full timeout window
		// before being set to 0, and makes them the only entries counted into N_KNOWN_IDS.
		Date d = new Date();
		heartbeats.put(27, d.getTime());
		heartbeats.put(12, d.getTime());
		heartbeats.put(126, d.getTime());
		heartbeats.put(32, d.getTime());
		heartbeats.put(15, d.getTime());
		heartbeats.put(10, d.getTime());
		N_KNOWN_IDS = heartbeats.size();
		// TM and EM are absent from this map, so heartbeats and the timer never drive them; QCM
		// and QLM are in the left column, the other four in the right.
		indicators.put(27, agwIndicator);
		indicators.put(12, c2cIndicator);
		indicators.put(126, rotSensIndicator);
		indicators.put(32, tiltSensIndicator);
		indicators.put(15, qcmIndicator);
		indicators.put(10, qlmIndicator);

		// The four spare slots fill in this order: left column rows 4 and 5, then right column
		// rows 4 and 5. Each stays hidden until eventOccured assigns it a node ID.
		lblUnknown1 = new JLabel("");
		lblUnknown1.setVisible(false);
		add(lblUnknown1, "cell 0 4");

		unknownIndicator1 = new ThreeStateIndicator();
		unknownIndicator1.setVisible(false);
		add(unknownIndicator1, "cell 1 4,alignx trailing");

		lblUnknown2 = new JLabel("");
		lblUnknown2.setVisible(false);
		add(lblUnknown2, "cell 0 5");

		unknownIndicator2 = new ThreeStateIndicator();
		unknownIndicator2.setVisible(false);
		add(unknownIndicator2, "cell 1 5,alignx trailing");

		lblUnknown3 = new JLabel("");
		lblUnknown3.setVisible(false);
		add(lblUnknown3, "cell 3 4");

		unknownIndicator3 = new ThreeStateIndicator();
		unknownIndicator3.setVisible(false);
		add(unknownIndicator3, "cell 4 4,alignx trailing");

		lblUnknown4 = new JLabel("");
		lblUnknown4.setVisible(false);
		add(lblUnknown4, "cell 3 5");

		unknownIndicator4 = new ThreeStateIndicator();
		unknownIndicator4.setVisible(false);
		add(unknownIndicator4, "cell 4 5,alignx trailing");

		// With a given interval, check if connections are still active or timed out.
		checkConnectionTimer = new Timer(4000, checkHeartbeatsTimer);
		checkConnectionTimer.start();

		// Applies the current language before registering, so text and tooltips are set even if no
		// language change ever fires.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Receive CanConnectionStateHandler events. Update the icons of the
	 * connection-indicators.
	 * 
	 * @param ev
	 *            . Received CanConnectionStateHandler event
	 */
	@Override
	public void eventOccured(final Object ev) {

		// Events of any other type are ignored.
		if (ev instanceof CanConnectionStateHandler.NMTStateEvent) {

			CanConnectionStateHandler.NMTStateEvent nmtStateEvent = (CanConnectionStateHandler.NMTStateEvent) ev;
			long ts = (new Date()).getTime();

			// Update icon
			if (!indicators.containsKey(nmtStateEvent.nodeId)) {

				// Unknown ID received, show this only if there is space left on screen
				if (indicators.size() < (N_KNOWN_IDS + N_POSSIBLE_UNKNOWN_IDS)) {
					// Add the indicator if free
					if (indicators.size() == N_KNOWN_IDS) {
						// Only the slot and its ID label are revealed here. This event's NMT state
						// is not applied, so the indicator keeps its initial state until the same
						// node sends another event.
						indicators.put(nmtStateEvent.nodeId, unknownIndicator1);
						indicators.get(nmtStateEvent.nodeId).setVisible(true);
						// Prints at least two uppercase hex digits, e.g. node 5 gives "ID: 0x05"
						// and node 300 gives "ID: 0x12C".
						lblUnknown1.setText(String.format("ID: 0x%02X", nmtStateEvent.nodeId));
						lblUnknown1.setVisible(true);
					}
					else if (indicators.size() == (N_KNOWN_IDS + 1)) {
						indicators.put(nmtStateEvent.nodeId, unknownIndicator2);
						indicators.get(nmtStateEvent.nodeId).setVisible(true);
						lblUnknown2.setText(String.format("ID: 0x%02X", nmtStateEvent.nodeId));
						lblUnknown2.setVisible(true);
					} else if (indicators.size() == (N_KNOWN_IDS + 2)) {
						indicators.put(nmtStateEvent.nodeId, unknownIndicator3);
						indicators.get(nmtStateEvent.nodeId).setVisible(true);
						lblUnknown3.setText(String.format("ID: 0x%02X", nmtStateEvent.nodeId));
						lblUnknown3.setVisible(true);
					} else if (indicators.size() == (N_KNOWN_IDS + 3)) {
						indicators.put(nmtStateEvent.nodeId, unknownIndicator4);
						indicators.get(nmtStateEvent.nodeId).setVisible(true);
						lblUnknown4.setText(String.format("ID: 0x%02X", nmtStateEvent.nodeId));
						lblUnknown4.setVisible(true);
					}
					// Starts the timeout clock for the newly placed node; this runs only when a
					// slot was free.
					heartbeats.put(nmtStateEvent.nodeId, ts);
				}
			} else {
				// This one is already on-screen
				indicators.get(nmtStateEvent.nodeId).setState(getIndicatorStateFromNMTState(nmtStateEvent.state));
				heartbeats.put(nmtStateEvent.nodeId, ts);
			}
		}
	}

	/**
	 * TM and EM have no heartbeat entry, so these setters are their only update path and the timer
	 * never resets them.
	 */
	public void setTmConnectionState(final int newState) {
		tmIndicator.setState(newState);
	}

	public void setEmConnectionState(final int newState) {
		emIndicator.setState(newState);
	}

	/** NMT states 0x05 and 0xFE count as a good connection, all others as a bad one */
	private int getIndicatorStateFromNMTState(final int nmtState) {
		// Returns 2 for a good state or 1 for a bad one. In this class only the timer sets 0 on
		// the mapped indicators.
		if (nmtState == 0xFE || nmtState == 0x05)
			return 2;
		return 1;
	}

	/** Localize this panel "on-the-fly" if language has changed */
	@Override
	public void languageChanged(final StringManager stringMgr) {

		// Every label and indicator gets the same tooltip, hidden spare slots included, so the
		// tips are already in place when a slot is revealed.
		this.titleBorder.setTitle(stringMgr.getString("io.module.connection"));

		lblAgw.setToolTipText(stringMgr.getString("io.module.connection.info"));
		agwIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblC2c.setToolTipText(stringMgr.getString("io.module.connection.info"));
		c2cIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblRotSens.setToolTipText(stringMgr.getString("io.module.connection.info"));
		rotSensIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblTiltSens.setToolTipText(stringMgr.getString("io.module.connection.info"));
		tiltSensIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblUnknown1.setToolTipText(stringMgr.getString("io.module.connection.info"));
		unknownIndicator1.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblUnknown2.setToolTipText(stringMgr.getString("io.module.connection.info"));
		unknownIndicator2.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblUnknown3.setToolTipText(stringMgr.getString("io.module.connection.info"));
		unknownIndicator3.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblUnknown4.setToolTipText(stringMgr.getString("io.module.connection.info"));
		unknownIndicator4.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblTm.setToolTipText(stringMgr.getString("io.module.connection.info"));
		tmIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblEm.setToolTipText(stringMgr.getString("io.module.connection.info"));
		emIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblQcm.setToolTipText(stringMgr.getString("io.module.connection.info"));
		qcmIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));

		lblQlm.setToolTipText(stringMgr.getString("io.module.connection.info"));
		qlmIndicator.setToolTipText(stringMgr.getString("io.module.connection.info"));
	}
}
