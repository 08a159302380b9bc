/*
 * Drives the Disperse plug-in through its menu actions inside a Platform whose workbench UI is
 * replaced by stubs, and checks dialogs, saved output, loaded fragment lists and pipeline runs.
 * startHost activates the plug-in and records each action it shows, keyed by set path and name,
 * and tests execute actions by key. The stubs read form and saveTo when the plug-in asks for input
 * or a save file, and messages collects every report, so a test sets these before executing an
 * action.
 */
package edu.stanford.disperse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.genefront.piecemaker.PieceMakerPlugIn;
import net.sf.apptools.Platform;
import net.sf.apptools.actions.ActionSet;
import net.sf.apptools.actions.UserAction;
import net.sf.apptools.data.DataHolder;
import net.sf.apptools.task.Task;
import net.sf.apptools.ui.swing.SwingWorkbenchUI;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in in the host; the host's dialogs are answered here, and tasks run at once. */
public class DisperseGUIPluginTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	List<String> messages = new ArrayList<String>();
	Map<String, UserAction> actions = new HashMap<String, UserAction>();
	/**
	 * Values copied into the plug-in's data holder whenever it asks for input; set by job or
	 * directly by a test.
	 */
	Map<String, Object> form;
	File saveTo;
	Platform platform;
	DisperseGUIPlugin plugin;

	@Before
	public void startHost() throws Exception {
		platform = new Platform(new SwingWorkbenchUI() {
			public void showActionSets(List<ActionSet> sets) {
				for (ActionSet set : sets) {
					for (UserAction a : set.getActions()) {
						actions.put(set.getPath() + "/" + a.getName(), a);
					}
				}
			}

			public void sendMessage(String message, String title, byte type) {
				messages.add(message);
			}

			public File selectSaveFile(Component parent, File suggested, String title, String extension) {
				return saveTo;
			}

			public boolean inputData(DataHolder holder, String title) {
				// A null form copies nothing and returns false, as a cancelled dialog would;
				// otherwise every entry is set on the holder before returning true.
				for (Map.Entry<String, Object> value : form == null ? new HashMap<String, Object>().entrySet() : form.entrySet()) {
					holder.setData(value.getKey(), value.getValue());
				}
				return form != null;
			}
		}) {
			// Running the task on the calling thread means execute returns only after the pipeline
			// has finished, so its output can be read at once.
			public void runTask(Task task) {
				task.run();
			}
		};
		platform.activatePlugIn(DisperseGUIPlugin.class);
		plugin = (DisperseGUIPlugin) platform.getPlugInInstance(DisperseGUIPlugin.class);
	}

	/**
	 * Fills the form with the five values the pipeline dialog reads and then runs the pipeline
	 * with them.
	 */
	private void job(File input, String settings, boolean snp, int start, int stop) {
		form = new HashMap<String, Object>();
		form.put("INPUT_FILE", input);
		form.put("SETTINGS_FILE", new File(settings));
		form.put("USE_SNP", snp);
		form.put("START_STAGE", start);
		form.put("STOP_STAGE", stop);
		actions.get("Disperse/Run/Run pipeline...").execute();
	}

	private int listed() {
		PieceMakerPlugIn pm = (PieceMakerPlugIn) platform.getPlugInInstance(PieceMakerPlugIn.class);
		// Counts the entries of the list in the PieceMaker plug-in's view, which is expected to be
		// a scroll pane around a JList.
		return ((JList<?>) ((JScrollPane) pm.createFunctionalityUI()).getViewport().getView()).getModel().getSize();
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// Depth-first: a matching child is taken, otherwise its subtree is searched in order;
			// the first match wins and null means none.
			T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheLicence() {
		actions.get("Disperse/Help/About Disperse").execute();
		for (Window w : Window.getWindows()) {
			// Scans all open windows for the About dialog and disposes of it so it does not
			// outlive the test.
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("About Disperse")) {
				assertTrue(find(w, JEditorPane.class).getText().contains("GNU General Public License"));
				w.dispose();
				return;
			}
		}
		throw new AssertionError("No About dialog");
	}

	@Test
	public void saveOutputWritesTheTextArea() throws Exception {
		plugin.outputDisplay.setText("first\nsecond\n");
		saveTo = new File(dir.getRoot(), "saved.txt");
		actions.get("Disperse/Run/Save output...").execute();
		assertEquals("first\nsecond\n", FileUtils.readFileToString(saveTo, Charset.defaultCharset()));
	}

	@Test
	public void displayActionsLoadTheJobFiles() throws Exception {
		actions.get("Disperse/Run/Display all fragments").execute();
		actions.get("Disperse/Run/Display fragment subset").execute();
		// With no INPUT_FILE set yet, both display actions only report that no job is available.
		assertEquals("[No design job available, No design job available]", messages.toString());
		File input = Tools.write(dir.getRoot(), "in", "");
		Tools.write(dir.getRoot(), "in.snp_target", Tools.targets());
		String row = "T1|MseI|+|51-150\tT1\tMseI\t+\t51\t150\t0\t-\n";
		// The second row has every '+' turned to '-', giving the same span on the minus strand.
		Tools.write(dir.getRoot(), "in.fragment", row + row.replace('+', '-'));
		plugin.dataHolder.setData("INPUT_FILE", input);
		actions.get("Disperse/Run/Display all fragments").execute();
		// File names come from INPUT_FILE plus an extension; the counts 4 and then 3 follow the
		// fragment rows given, two in in.fragment and one in in.selection, over the same two
		// targets.
		assertEquals(4, listed());
		actions.get("Disperse/Run/Display fragment subset").execute();
		assertEquals("Selection file does not exist: " + input.getAbsolutePath() + ".selection", messages.get(2));
		Tools.write(dir.getRoot(), "in.selection", "#Fragment subset selection\n" + row);
		actions.get("Disperse/Run/Display fragment subset").execute();
		assertEquals(3, listed());
		plugin.dataHolder.setData("USE_SNP", false);
		actions.get("Disperse/Run/Display all fragments").execute();
		// With USE_SNP false, targets are read from .target instead of .snp_target.
		assertEquals("Target file does not exist: " + input.getAbsolutePath() + ".target", messages.get(3));
	}

	@Test
	public void runPipelineRunsEveryStage() throws Exception {
		form = null;
		// A null form cancels the dialog, so nothing runs and the output stays empty.
		actions.get("Disperse/Run/Run pipeline...").execute();
		assertEquals("", plugin.outputDisplay.getText());

		File input = Tools.write(dir.getRoot(), "genes", "DSP1\nDSP2\nNOSUCH\n");
		// Uses settings/design.properties relative to the working directory; the output must begin
		// with the perl command line, and NOSUCH must show up in that output rather than as a
		// message.
		job(input, "settings/design.properties", true, 1, 10);
		String out = plugin.outputDisplay.getText();
		assertTrue(out, out.startsWith("Running Disperse with: perl scripts/disperse.pl -i " + input.getAbsolutePath()));
		assertTrue(out, out.contains("Gene not found: NOSUCH") && out.contains("Stage 5: selection") && out.contains("Selected fragments cover"));
		assertEquals(messages.toString(), 0, messages.size());
		for (String ext : new String[] {"target", "variation", "snp_target", "fragment", "report", "selection"}) {
			assertTrue(ext, new File(input.getPath() + "." + ext).length() > 0);
		}
		actions.get("Disperse/Run/Display fragment subset").execute();
		assertTrue(listed() > 3);

		job(input, "settings/design.properties", true, 4, 4);
		out = plugin.outputDisplay.getText();
		assertTrue(out, out.contains("Stage 4: design") && !out.contains("Stage 3") && !out.contains("Stage 5"));

		File plain = Tools.write(dir.getRoot(), "plain", "DSP3\n");
		job(plain, "settings/design.properties", false, 1, 10);
		assertFalse(new File(plain.getPath() + ".snp_target").exists());
		actions.get("Disperse/Run/Display all fragments").execute();
		assertEquals(messages.toString(), 0, messages.size());

		job(input, "missing.properties", true, 1, 10);
		// messages is never cleared during the test, so this being its only entry shows that the
		// earlier runs reported nothing.
		assertEquals("[Disperse returned error code 1]", messages.toString());
		assertTrue(plugin.outputDisplay.getText().contains("Settings file does not exist: "));
	}
}
