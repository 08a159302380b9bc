// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.moltools.lib.seq.SequenceBuilder;
import org.moltools.lib.seq.SequenceFormatException;
import org.moltools.lib.seq.SequenceFormatter;

public class SequenceIO {

	/** Reads one sequence a line; empty lines and lines starting with # are skipped. */
	public static <T> List<T> readSequences(Reader in, SequenceFormatter<T> formatter, SequenceBuilder<T> builder) throws IOException, SequenceFormatException {
		List<T> sequences = new ArrayList<T>();
		BufferedReader br = new BufferedReader(in);
		for (String line; (line = br.readLine()) != null; ) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				sequences.add(formatter.parseSequence(line, builder));
			}
		}
		br.close();
		return sequences;
	}
}
