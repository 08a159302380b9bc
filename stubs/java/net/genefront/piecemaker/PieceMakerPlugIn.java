// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.genefront.piecemaker.io.PieceMakerIOUtils;
import net.genefront.piecemaker.io.TargetTextTableFormatter;
import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.model.impl.SimpleSelectorTarget;
import net.genefront.piecemaker.utils.PropertyUtils;
import net.sf.apptools.Platform;
import net.sf.apptools.ui.UIActivePlugIn;

import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.SequenceFormatException;
import org.moltools.lib.seq.utils.SequenceIO;

/** The design plug-in of the workbench, here only listing the targets and fragments it is handed. */
public class PieceMakerPlugIn implements UIActivePlugIn {
	private final PieceMakerProject project = new PieceMakerProject();
	private final DefaultListModel<String> list = new DefaultListModel<String>();
	private final Component component = new JScrollPane(new JList<String>(list));

	public static int countFragments(FragmentSet[][] sets) {
		int count = 0;
		for (FragmentSet[] row : sets) {
			for (FragmentSet set : row) {
				count += set.size();
			}
		}
		return count;
	}

	public void setup(Platform platform) {
	}

	public Component createFunctionalityUI() {
		return component;
	}

	public boolean teardown() {
		return true;
	}

	/** Replaces the project's targets, and the list, with the targets read. */
	public void loadTargets(Reader in, TargetTextTableFormatter formatter) throws IOException, SequenceFormatException {
		project.setTargets(SequenceIO.readSequences(in, formatter, SimpleSelectorTarget.defaultBuilder));
		list.clear();
		for (SelectorTarget t : project.getTargetList()) {
			Region r = PropertyUtils.getTargetRegion(t);
			list.addElement("Target " + t.getID() + "  " + t.getParentID() + ":" + t.getStart() + "-" + t.getEnd() + "  region " + r);
		}
	}

	/** Lists the fragments read, which must lie on the loaded targets. */
	public void loadAcceptedFragments(Reader in) throws IOException {
		for (TargetFragment f : PieceMakerIOUtils.getFragments(in, project)) {
			list.addElement("Fragment " + f.getID() + "  flap " + PropertyUtils.getEndoPosition(f) + "  " + f.seqString());
		}
	}
}
