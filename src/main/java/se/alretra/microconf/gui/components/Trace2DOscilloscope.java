/*
 * An oscilloscope chart trace that updates an equal point's y instead of adding a duplicate, can
 * repeat the last y at a new x, and trims old points from the front.
 */
package se.alretra.microconf.gui.components;

import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.traces.Trace2DSimple;

/*
 * Osciloscope trace
 */
public class Trace2DOscilloscope extends Trace2DSimple {
	
	public boolean addPointInternal(TracePoint2D p) {
		int index = -1;
		index = m_points.indexOf(p);
		// An existing point equal to p takes p's y and keeps its own x, and false is returned
		// instead of adding a second point.
		if (index != -1) {
			TracePoint2D old = (TracePoint2D) m_points.get(index);
			old.setLocation(old.getX(), p.getY());
			return false;
		}
		m_points.add(p);		
		return true;
	}
	
	
	/*
	 * Inserts a dummy point with the given x-value.
	 */
	public void insertDummyPoint(double x) {
		if (m_points.size() > 0) {
			addPoint(new TracePoint2D(x, m_points.get(m_points.size() - 1).getY()));
		}		
	}
	
	
	/*
	 * Removes points older than limit
	 */
	public void removeOldPoints(double limit) {
		if (m_points.size() > 0) {
			// Points are removed from the front until the first point with x at or above limit, so
			// later points with a smaller x are kept.
			while (m_points.size() > 0 && m_points.get(0).getX() < limit) {
				removePoint(m_points.get(0));
			}
		}
	}
}
