// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.ui.swing.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class GUIUtils {

	public static Frame getParentFrame(Component c) {
		return c instanceof Frame ? (Frame) c : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
	}

	/** Shrinks the window to fit the screen. */
	public static void checkSize(Window w) {
		Dimension screen = w.getToolkit().getScreenSize();
		w.setSize(Math.min(w.getWidth(), screen.width), Math.min(w.getHeight(), screen.height));
	}

	/** A place that centres the window on the parent, or on the screen without one. */
	public static Point suggestLocation(Window w, Frame parent) {
		Rectangle r = parent != null && parent.isShowing() ? parent.getBounds() : new Rectangle(w.getToolkit().getScreenSize());
		return new Point(r.x + Math.max(0, (r.width - w.getWidth()) / 2), r.y + Math.max(0, (r.height - w.getHeight()) / 2));
	}
}
