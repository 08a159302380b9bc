// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.ui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.sf.apptools.Platform;
import net.sf.apptools.actions.ActionSet;
import net.sf.apptools.actions.UserAction;
import net.sf.apptools.data.DataDescriptor;
import net.sf.apptools.data.DataHolder;
import net.sf.apptools.data.FileDataDescriptor;
import net.sf.apptools.data.IntegerDescriptor;

/** The main window: the action sets as menus, a tab for each plug-in, and the dialogs. */
public class SwingWorkbenchUI {
	private JFrame frame;
	private final JTabbedPane tabs = new JTabbedPane();

	/** Opens the main window; closing it ends the platform. */
	public void show(final Platform platform) {
		frame = new JFrame("Workbench");
		frame.add(tabs);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				platform.exit();
			}
		});
		frame.setSize(800, 600);
		frame.setVisible(true);
	}

	public void addComponent(String title, Component component) {
		tabs.addTab(title, component);
		tabs.setSelectedComponent(component);
	}

	/** Rebuilds the menu bar from the action sets, the lowest priority first. */
	public void showActionSets(List<ActionSet> sets) {
		if (frame == null) {
			return;
		}
		List<ActionSet> sorted = new ArrayList<ActionSet>(sets);
		Collections.sort(sorted, new Comparator<ActionSet>() {
			public int compare(ActionSet a, ActionSet b) {
				return a.getPriority() - b.getPriority();
			}
		});
		JMenuBar bar = new JMenuBar();
		for (ActionSet set : sorted) {
			Container menu = bar;
			for (String name : set.getPath().split("/")) {
				menu = subMenu(menu, name);
			}
			for (final UserAction action : set.getActions()) {
				JMenuItem item = new JMenuItem(action.getName());
				item.setToolTipText(action.getDescription());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						action.execute();
					}
				});
				menu.add(item);
			}
		}
		frame.setJMenuBar(bar);
		frame.validate();
	}

	private static JMenu subMenu(Container parent, String name) {
		Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents();
		for (Component c : children) {
			if (c instanceof JMenu && ((JMenu) c).getText().equals(name)) {
				return (JMenu) c;
			}
		}
		JMenu menu = new JMenu(name);
		parent.add(menu);
		return menu;
	}

	/** Shows the message; the type is a JOptionPane message type (0 for an error). */
	public void sendMessage(String message, String title, byte type) {
		JOptionPane.showMessageDialog(frame, message, title, type);
	}

	/** Asks for a file to save to; null when cancelled. */
	public File selectSaveFile(Component parent, File suggested, String title, String extension) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setSelectedFile(suggested);
		return chooser.showSaveDialog(parent == null ? frame : parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * A modal form with one field per descriptor of the holder, filled with its values. OK is
	 * refused while a required file is empty; the values are kept on OK. False on cancel.
	 */
	public boolean inputData(DataHolder holder, final String title) {
		final DataDescriptor[] descriptors = holder.getDescriptors();
		final JComponent[] fields = new JComponent[descriptors.length];
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
		for (int i = 0; i < descriptors.length; i++) {
			Object value = holder.getData(descriptors[i].getKey());
			JComponent row;
			if (descriptors[i] instanceof FileDataDescriptor) {
				final JTextField text = new JTextField(value == null ? "" : ((File) value).getPath(), 25);
				JButton browse = new JButton("...");
				browse.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser chooser = new JFileChooser(text.getText());
						if (chooser.showOpenDialog(text) == JFileChooser.APPROVE_OPTION) {
							text.setText(chooser.getSelectedFile().getPath());
						}
					}
				});
				row = new JPanel(new BorderLayout());
				row.add(text);
				row.add(browse, BorderLayout.EAST);
				fields[i] = text;
			} else if (descriptors[i] instanceof IntegerDescriptor) {
				IntegerDescriptor d = (IntegerDescriptor) descriptors[i];
				row = fields[i] = new JSpinner(new SpinnerNumberModel(value == null ? d.getMin() : (Integer) value, d.getMin(), d.getMax(), 1));
			} else {
				row = fields[i] = new JCheckBox("", Boolean.TRUE.equals(value));
			}
			JLabel label = new JLabel(descriptors[i].getName());
			label.setToolTipText(descriptors[i].getDescription());
			form.add(label);
			form.add(row);
		}
		final JDialog dialog = new JDialog(frame, title, true);
		final boolean[] ok = {false};
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < descriptors.length; i++) {
					if (descriptors[i] instanceof FileDataDescriptor && ((FileDataDescriptor) descriptors[i]).isRequired()
							&& ((JTextField) fields[i]).getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(dialog, descriptors[i].getName() + " is required", title, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				ok[0] = true;
				dialog.dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(okButton);
		buttons.add(cancelButton);
		form.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.add(form);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		for (int i = 0; ok[0] && i < descriptors.length; i++) {
			Object value;
			if (fields[i] instanceof JTextField) {
				String path = ((JTextField) fields[i]).getText().trim();
				value = path.length() == 0 ? null : new File(path);
			} else if (fields[i] instanceof JSpinner) {
				value = ((JSpinner) fields[i]).getValue();
			} else {
				value = ((JCheckBox) fields[i]).isSelected();
			}
			holder.setData(descriptors[i].getKey(), value);
		}
		return ok[0];
	}
}
