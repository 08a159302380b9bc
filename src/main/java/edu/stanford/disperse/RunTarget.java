/*
 * Base for the command-line tools: holds the shared option names and Option instances, reports
 * errors to both the commons-logging log and standard error, parses arguments into the commandLine
 * field and reads target files. Subclasses build their Options from the shared instances,
 * construct with a tool name, call parseCommandLine and only then read commandLine, which stays
 * null until a parse succeeds.
 */
package edu.stanford.disperse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;

import net.genefront.piecemaker.io.TargetTextTableFormatter;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.impl.SimpleSelectorTarget;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.moltools.lib.seq.SequenceFormatException;
import org.moltools.lib.seq.utils.SequenceIO;

public abstract class RunTarget {

	/**
	 * Single-letter option names shared by the subclasses; each tool registers only the ones it
	 * uses.
	 */
	public static final String TARGET_FILE_OPTION = "t";
	public static final String VARIATION_FILE_OPTION = "v";
	public static final String SETTINGS_FILE_OPTION = "s";
	public static final String OUTPUT_FILE_OPTION = "o";
	public static final String FRAGMENT_FILE_OPTION = "f";
	public static final String HELP_OPTION = "h";

	/**
	 * These Option objects are static and reused in each subclass's Options set; the static blocks
	 * set their argument names once at class load.
	 */
	static final Option helpOption = new Option(HELP_OPTION, "Print help text");

	static final Option targetOption = new Option(TARGET_FILE_OPTION, true, "Path to target file");
	static {
		targetOption.setArgName("target file");
	}

	static final Option variationOption = new Option(VARIATION_FILE_OPTION, true, "Path to filtered variation file");
	static {
		variationOption.setArgName("variation file");
	}
	
	static final Option settingsOption = new Option(SETTINGS_FILE_OPTION, true, "Path to design settings file");
	static {
		settingsOption.setArgName("settings file");
	}	
	
	static Log log = LogFactory.getLog("piecemaker-cli");
	static protected void error(String message) {
		error(message, null);
	}
	/**
	 * Logs the message with its cause, which may be null, then prints the message and a pointer to
	 * the log file on standard error; it never exits, so callers decide whether to stop.
	 */
	static protected void error(String message, Throwable cause) {
		log.error(message, cause);
		System.err.println(message);
		System.err.println("Check java log for errors [disperse_java.log]");
	}
	
	private final String name;
	private final Options commandLineOptions;
	protected CommandLine commandLine;

	public RunTarget(String name, Options clOptions) {
		this.name = name;
		this.commandLineOptions = clOptions;
	}

	/**
	 * Method to return the name of this target
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	protected void printHelp() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(getName(), commandLineOptions);
	}

	/**
	 * Parses the arguments; returns false if parsing failed or help was requested.
	 */
	protected boolean parseCommandLine(String[] arguments) {
		CommandLineParser parser = new BasicParser();
		try {
			commandLine = parser.parse(commandLineOptions, arguments);
		} catch (ParseException exp) {
			error("Error parsing command line", exp);
			System.err.println(exp.getMessage());
			printHelp();
			return false;
		}
		if (commandLine.hasOption(HELP_OPTION)) {
			printHelp();
			return false;
		}
		return true;
	}
	
	/**
	 * Reads every target in the file with the text-table formatter; the reader is closed in
	 * finally even when parsing throws, and IO or format errors go to the caller.
	 */
	public Collection<SelectorTarget> readTargets(File targetfile) throws FileNotFoundException, IOException, SequenceFormatException {
		TargetTextTableFormatter formatter = new TargetTextTableFormatter();
		FileReader in = new FileReader(targetfile);
		try {
			return SequenceIO.readSequences(in, formatter, SimpleSelectorTarget.defaultBuilder);
		} finally {
			in.close();
		}
	}
	
}
