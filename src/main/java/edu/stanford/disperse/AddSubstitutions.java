/*
 * Reads a target table and a variation file named on the command line, keeps only the
 * substitutions, and writes each target again with those substitutions applied to its sequence.
 * The entry point checks the options and files, copies the target file's leading comment block to
 * the output, then loads targets through the inherited reader and variations through the utility
 * reader. For each target, getTargetWithVariations picks the variations on the same parent
 * sequence that fall inside the target's span. The new sequence is wrapped in a DelegatingTarget
 * so the text table formatter prints the original coordinates and properties with the changed
 * sequence.
 */
package edu.stanford.disperse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;

import net.genefront.piecemaker.io.TargetTextTableFormatter;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.variation.Variation;
import net.genefront.piecemaker.variation.VariationUtils;

import org.apache.commons.cli.Options;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.moltools.design.properties.PropertySet;
import org.moltools.lib.seq.alphabet.Nucleotide;

/**
 * Command-line parsing, help printing, error reporting and target reading come from RunTarget, and
 * main relies on all of them.
 */
public class AddSubstitutions extends RunTarget {

	/**
	 * Registers the target, variation, output and help options. The constructor passes this set to
	 * the superclass together with the command name "addsubs".
	 */
	protected static Options createOptions(){
		Options options = new Options();
		
		options.addOption(targetOption);
		options.addOption(variationOption);
		options.addOption(OUTPUT_FILE_OPTION, true,"Output file");
		options.addOption(helpOption);
		
		return options;
	}

	
	
	public AddSubstitutions() {
		super("addsubs",createOptions());
		
	}

	public static void main(String[] args) {
		try {
			
			RunTarget runner = new AddSubstitutions();
			// A false result from parseCommandLine ends main without output. Missing target or
			// variation options print help and exit with status 1.
			if (runner.parseCommandLine(args)){
				if (!runner.commandLine.hasOption(TARGET_FILE_OPTION)){
					error("No target file specified");
					runner.printHelp();
					System.exit(1);
				}
		
				if (!runner.commandLine.hasOption(VARIATION_FILE_OPTION)){
					error("No variation file specified");
					runner.printHelp();
					System.exit(1);
				}
				File outputfile = null;
				if (runner.commandLine.hasOption(OUTPUT_FILE_OPTION)){
					outputfile = new File(runner.commandLine.getOptionValue(OUTPUT_FILE_OPTION));
				}
				
				File targetfile = new File(runner.commandLine.getOptionValue(TARGET_FILE_OPTION));
				File variationfile = new File(runner.commandLine.getOptionValue(VARIATION_FILE_OPTION));
				
				if (!targetfile.canRead()){
					error("Target file does not exist: "+targetfile.getAbsolutePath());
					System.exit(1);
				}
				if (!variationfile.canRead()){
					error("Variation file does not exist: "+variationfile.getAbsolutePath());
					System.exit(1);
				}
				// Only the parent directory is tested for write access. getAbsoluteFile lets a
				// bare name such as "out.txt" resolve to the working directory as its parent
				// instead of null.
				if (outputfile!=null && !outputfile.getAbsoluteFile().getParentFile().canWrite()){
					error("Output file can not be written: "+outputfile.getAbsolutePath());
					System.exit(1);
				}
				
				
				// Without -o the table goes to standard output, so the progress lines below go to
				// standard error.
				PrintWriter pw = (outputfile==null ? new PrintWriter(System.out) : new PrintWriter(new FileWriter(outputfile)));
				PrintStream progress = (outputfile==null ? System.err : System.out);
				
				// copy comment rows from target file
				
				Reader r = new FileReader(targetfile);
				BufferedReader br = new BufferedReader(r);
				String line = null;
				// Stops at the first line that does not start with '#', or at end of file. That
				// line is read here but not written; readTargets opens the file again from the
				// start.
				while ((line = br.readLine()) != null && line.startsWith("#")){
					pw.println(line);
				}
				br.close();
				
				Collection<SelectorTarget> targets = runner.readTargets(targetfile);
				progress.println("Adding substitutions to "+targets.size()+" targets from "+targetfile.getAbsolutePath());
				
				
				Collection<Variation> variations = VariationUtils.readVariations(new FileReader(variationfile));
				progress.println("Loaded "+variations.size()+" variations from "+variationfile.getAbsolutePath());
				// CollectionUtils.filter removes in place every variation that is not a
				// substitution, so the size printed next counts only substitutions.
				CollectionUtils.filter(variations,new Predicate(){

					public boolean evaluate(Object object) {
						return VariationUtils.isSubstitution((Variation) object);
					}
				
				});
				progress.println("Using "+variations.size()+" substitutions");
				// change the target seqs using the variations
				TargetTextTableFormatter formatter = new TargetTextTableFormatter();

				// Targets are written in the order the collection returns them, each with its own
				// subset of the substitutions.
				for(Iterator<SelectorTarget> ti = targets.iterator(); ti.hasNext();){
					SelectorTarget target = ti.next();
					SelectorTarget newTarget = getTargetWithVariations(target, variations);
					formatter.writeSequence(pw, newTarget);
				}
				progress.println("Done");
				pw.close();
			}
		}
		catch(Exception ex){
			error(ex.getMessage(),ex);
			System.exit(1);
		}
		
	}

	/**
	 * A variation is kept when it has the target's parent ID and up+1 >= start and down-1 <= end.
	 * For a target spanning 100 to 200, upstream 99 and downstream 101 pass (100 and 100).
	 * Upstream 98 fails because 99 is below 100.
	 */
	protected static SelectorTarget getTargetWithVariations(final SelectorTarget target, Collection<Variation> variations){
		Collection<Variation> varsInTarget = CollectionUtils.select(variations, new Predicate(){
			public boolean evaluate(Object object) {
				Variation var = (Variation) object;
				String parentID = var.getParentID();
				if (!parentID.equals(target.getParentID())){
					return false;
				}
				int up = var.getReferenceUpstreamPosition();
				int down = var.getReferenceDownstreamPosition();
				if (up+1 < target.getStart())
					return false;
				if (down-1 > target.getEnd())
					return false;
				
				return true;
			}
			
		});
		
		// Only the variations selected above reach addSubstitutions, which builds the replacement
		// sequence string for this target.
		String newSeq = VariationUtils.addSubstitutions(target, varsInTarget);
		return new DelegatingTarget(target,newSeq);
	}
	
	
	/**
	 * Wraps a target and replaces only its sequence string; ID, coordinates, polarity, type,
	 * length and properties are all read from the wrapped target.
	 */
	public static class DelegatingTarget implements SelectorTarget {
		private SelectorTarget target;
		private String newSeq;
		
		public DelegatingTarget(
				SelectorTarget target, String newSeq) {
			super();
			this.target = target;
			this.newSeq = newSeq;
		}

		public int getEnd() {
			return target.getEnd();
		}

		public String getID() {
			return target.getID();
		}

		/**
		 * Per-position and subsequence access are not supported; only seqString reflects the
		 * substitutions.
		 */
		public Nucleotide getNucleotideAt(int ntpos) {
			throw new UnsupportedOperationException();
		}

		public String getParentID() {
			return target.getParentID();
		}

		public byte getPolarity() {
			return target.getPolarity();
		}

		public PropertySet getPropertySet() {
			return target.getPropertySet();
		}

		public int getStart() {
			return target.getStart();
		}

		public byte getType() {
			return target.getType();
		}

		public int length() {
			return target.length();
		}

		public String seqString() {
			return newSeq;
		}

		public String subsequence(int start, int end) {
			throw new UnsupportedOperationException();
		}
		
	}
}
