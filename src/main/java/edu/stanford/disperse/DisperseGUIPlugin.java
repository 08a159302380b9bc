/*
 * Supplies a workbench plug-in panel that runs the external Disperse pipeline and shows its
 * console output. setup builds the actions, the text area and a Writer that appends to it, and it
 * sets the default job options, so it must run before any action is used. runPipeline asks for
 * options in a dialog, builds a perl command line and runs it as a platform task. Two Consumer
 * threads copy the process's output and error streams into the shared text area. The display
 * actions derive target and fragment file names from the chosen input file and load them into the
 * PieceMakerPlugIn; saveOutput writes the text area to a file.
 */
package edu.stanford.disperse;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.genefront.piecemaker.PieceMakerPlugIn;
import net.genefront.piecemaker.io.TargetTextTableFormatter;
import net.sf.apptools.Platform;
import net.sf.apptools.actions.AbstractUserAction;
import net.sf.apptools.actions.ActionSet;
import net.sf.apptools.actions.UserAction;
import net.sf.apptools.data.BooleanDescriptor;
import net.sf.apptools.data.DataDescriptor;
import net.sf.apptools.data.DataHolder;
import net.sf.apptools.data.DefaultDataHolder;
import net.sf.apptools.data.FileDataDescriptor;
import net.sf.apptools.data.IntegerDescriptor;
import net.sf.apptools.plugin.PlugInException;
import net.sf.apptools.task.AbstractTask;
import net.sf.apptools.task.Task;
import net.sf.apptools.ui.UIActivePlugIn;
import net.sf.apptools.ui.swing.SwingWorkbenchUI;
import net.sf.apptools.ui.swing.utils.GUIUtils;
import net.sf.apptools.utils.AppUtils;

import org.apache.commons.io.IOUtils;
import org.moltools.lib.seq.SequenceFormatException;

/**
 * The panel itself is the plug-in's user interface, returned by createFunctionalityUI. Its content
 * is built in setup, not in the constructor.
 */
public class DisperseGUIPlugin extends JPanel implements UIActivePlugIn 
{


	UserAction run, saveOutput, displayFragments, displaySelection;
	UserAction about;
	/**
	 * helpActionSet goes under "Disperse/Help" and jobActionSet under "Disperse/Run"; teardown
	 * removes both through this plug-in as owner.
	 */
	UserAction[] helpActionSet,jobActionSet;
	Platform platform;
	SwingWorkbenchUI workbench;
	
	
	public static String getBriefDescription() { return "Disperse GUI"; }
	public static String getLongDescription() { return "A graphical user interface for the Disperse pipeline"; }

	FileDataDescriptor inputFileDesc = new FileDataDescriptor("Input file","The input file of gene names","INPUT_FILE",true);
	FileDataDescriptor settingsFileDesc = new FileDataDescriptor("Settings file","The settings file with design parameters","SETTINGS_FILE",true);
	/**
	 * The config descriptor is the only one of the three file descriptors created with false.
	 * runPipeline adds "-c" only when a config file is set.
	 */
	FileDataDescriptor configFileDesc = new FileDataDescriptor("Config file","The config file with setup parameters [optional]","CONFIG_FILE",false);

	/**
	 * Both stage descriptors are created with 1 and 10. setup sets their initial values to 1 and
	 * 10, so by default the whole range of stages runs.
	 */
	IntegerDescriptor startDescriptor = new IntegerDescriptor("Start at stage","Stage number to start at","START_STAGE",1,10);
	IntegerDescriptor endDescriptor = new IntegerDescriptor("Stop at stage","Stage number to end at","STOP_STAGE",1,10);
	BooleanDescriptor snpDescriptor = new BooleanDescriptor("Use SNPs","Whether or not to use SNP data","USE_SNP");
	
	DataDescriptor[] jobdescriptors = new DataDescriptor[]{inputFileDesc,settingsFileDesc,configFileDesc,startDescriptor,endDescriptor,snpDescriptor};
	
	/**
	 * Holds the job options under each descriptor's key. The dialog in runPipeline fills it, and
	 * the display actions read the input file and SNP flag from it.
	 */
	DataHolder dataHolder = new DefaultDataHolder(jobdescriptors);
	
	
	protected JTextArea outputDisplay;
    /**
     * Set in setup. Each runPipeline call wraps it in a new PrintWriter that both consumer threads
     * share.
     */
    protected Writer outputWriter;

	public DisperseGUIPlugin() 
    {
        // Window events are enabled here; the rest of the panel is built later in setup.
        enableEvents( AWTEvent.WINDOW_EVENT_MASK);
        
        
	}

	//Component initialization
	private void jbInit() throws Exception  {

		// The panel holds only the read-only output area inside a scroll pane. outputDisplay is
		// null until setup has called this method.
		Container contentPane = this;
		
        contentPane.setLayout(new BorderLayout());
        outputDisplay = new JTextArea();
        outputDisplay.setEditable(false);
        
        JScrollPane scrollPane = new JScrollPane(outputDisplay);
        contentPane.add(scrollPane);
        
		
	}
	
	
	

	public Icon getIcon() { return null; }
	public Component createFunctionalityUI() { return this; }
	/**
	 * Declares a dependency on the Swing workbench plug-in; setup fetches that instance and fails
	 * without it.
	 */
	public Map<String,String> getPlugInRequirements() {

		Map<String,String> map = new HashMap<String,String>();
		map.put(SwingWorkbenchUI.class.getName(), "1.0");
		return map;
	}

	public void setup(Platform platform) throws PlugInException {

		about = new AbstractUserAction("About Disperse",
		"Show information about Disperse") {

			public void execute() { showAboutDialog(); }
		};
		
		run = new AbstractUserAction("Run pipeline...",
		"Run the Disperse pipeline") {

			public void execute() { runPipeline(); }
		};
		
		saveOutput = new AbstractUserAction("Save output...",
		"Save latest output to file") {

			public void execute() { saveOutput(); }
		};
		
		displayFragments = new AbstractUserAction("Display all fragments",
		"Display all fragments in PieceMaker") {

			public void execute() { displayFragments(); }
		};
		
		displaySelection = new AbstractUserAction("Display fragment subset",
		"Display selected subset of fragments in PieceMaker") {

			public void execute() { displaySelection(); }
		};
		

		helpActionSet = new UserAction[] {about};
		jobActionSet = new UserAction[]{run,saveOutput,displayFragments,displaySelection};
		
		this.platform = platform;
		workbench =
		(SwingWorkbenchUI)platform.getPlugInInstance(SwingWorkbenchUI.class);

		// setup stops with a PlugInException if the workbench instance is missing. In that case no
		// action sets are registered and no output writer is created.
		if(workbench == null)
			throw new PlugInException("The Workbench could not be found");

		try {

			// An old runtime only triggers a message; the panel is still built. Any exception in
			// this block is printed and setup continues.
			if (!AppUtils.checkJavaVersion("1.5")) {

				workbench.sendMessage(
				"Java version 1.5 is required for Disperse" +
				". Please update.", "Java version",
				(byte) 0);
			} 
			jbInit();
			validate();
		} catch(Exception e) { e.printStackTrace(); }

		platform.addActionSet(new ActionSet(helpActionSet,
		"Disperse/Help", this, 1000));
		
		platform.addActionSet(new ActionSet(jobActionSet,
				"Disperse/Run", this, 400));
		

        // Each write appends its characters to the text area and repaints it. close and flush do
        // nothing, so closing the PrintWriter after a run leaves this writer usable for the next
        // run.
        outputWriter = new Writer(){
			@Override
			public void write(char[] cbuf, int off, int len) {
				outputDisplay.append(new String(cbuf,off,len));
				outputDisplay.repaint();
			}
			@Override
			public void close() {}
			@Override
			public void flush() {}
        };
        // Defaults: SNP data on and stages 1 to 10. The display actions unbox the SNP flag, and it
        // has a value before the first job dialog.
        dataHolder.setData(snpDescriptor.getKey(), true);
        
        dataHolder.setData(startDescriptor.getKey(), 1);
        dataHolder.setData(endDescriptor.getKey(), 10);

	}

	/**
	 * Loads the targets in text table format and then the accepted fragments into the
	 * PieceMakerPlugIn. The plug-in is activated first if no instance exists. Every failure goes
	 * to the platform error handler rather than to the caller.
	 */
	public void displayFragments(File targetFile, File fragmentFile){

		FileReader tin = null, fin = null;
		try {
			tin = new FileReader(targetFile);
			fin = new FileReader(fragmentFile);
			
			
			PieceMakerPlugIn pim = (PieceMakerPlugIn) platform.getPlugInInstance(PieceMakerPlugIn.class);
			
			if (pim==null){
				platform.activatePlugIn(PieceMakerPlugIn.class);
				pim = (PieceMakerPlugIn) platform.getPlugInInstance(PieceMakerPlugIn.class);
			}
			 
			pim.loadTargets(tin,new TargetTextTableFormatter());
			tin.close();
			pim.loadAcceptedFragments(fin);
			
			fin.close();
			
			
		} catch (IOException iox){
			platform.handleError(iox.getMessage(), iox);
		} catch (SequenceFormatException sfx){
			platform.handleError(sfx.getMessage(), sfx);
		} catch (Exception ex){
			platform.handleError("Error: "+ex.getMessage(), ex);
		} finally {
			// Runs on success and failure alike. After the explicit closes on success, closing
			// again has no further effect.
			IOUtils.closeQuietly(tin);
			IOUtils.closeQuietly(fin);
		}
	}
	
	/**
	 * Before any job options are entered the input file is null, and the user gets "No design job
	 * available". The target and selection files must both exist before anything is loaded.
	 */
	public void displaySelection(){
		try {
			boolean isSNP = (Boolean) dataHolder.getData(snpDescriptor.getKey());
			

			
			File inputFile = (File) dataHolder.getData(inputFileDesc.getKey());
			
			if (inputFile==null){
				platform.getUI().sendMessage("No design job available", "Error", (byte) 0);
				return;
			}
			
			File selectionFile = new File(inputFile.getAbsolutePath()+".selection");
			// For input /x/genes.txt with SNPs on, this reads /x/genes.txt.snp_target and
			// /x/genes.txt.selection. With SNPs off the target is /x/genes.txt.target.
			File targetFile = new File(inputFile.getAbsolutePath()+(isSNP ? ".snp_target" : ".target"));
			
			if (!targetFile.exists()){
				platform.getUI().sendMessage("Target file does not exist: "+targetFile.getAbsolutePath(), "Error", (byte) 0);
				return;
			}
			
			if (!selectionFile.exists()){
				platform.getUI().sendMessage("Selection file does not exist: "+selectionFile.getAbsolutePath(), "Error", (byte) 0);
				return;
			}
			
			
			displayFragments(targetFile,selectionFile);
		
		} catch (Exception ex){
			platform.handleError("Error: "+ex.getMessage(), ex);
		} 
		
	}
	
	/**
	 * Same checks as displaySelection, but it loads all fragments from the ".fragment" file next
	 * to the input file.
	 */
	public void displayFragments(){
		
		try {
			
			boolean isSNP = (Boolean) dataHolder.getData(snpDescriptor.getKey());
			
			
			File inputFile = (File) dataHolder.getData(inputFileDesc.getKey());
			
			if (inputFile==null){
				platform.getUI().sendMessage("No design job available", "Error", (byte) 0);
				return;
			}
			
			File fragmentFile = new File(inputFile.getAbsolutePath()+".fragment");
			File targetFile = new File(inputFile.getAbsolutePath()+(isSNP ? ".snp_target" : ".target"));
			
			if (!targetFile.exists()){
				platform.getUI().sendMessage("Target file does not exist: "+targetFile.getAbsolutePath(), "Error", (byte) 0);
				return;
			}
			
			if (!fragmentFile.exists()){
				platform.getUI().sendMessage("Fragment file does not exist: "+fragmentFile.getAbsolutePath(), "Error", (byte) 0);
				return;
			}
			
		
			displayFragments(targetFile,fragmentFile);
			
			
		} catch (Exception ex){
			platform.handleError("Error: "+ex.getMessage(), ex);
		}
		
		
	}
	
	
	public boolean teardown()  {

		platform.removeActionSets(this);
		return true;
	}

	public String getVersion() { return "1.0.1"; }

	/**
	 * The dialog is sized, then placed relative to the frame that contains this panel, and then
	 * shown.
	 */
	public void showAboutDialog() {

		Disperse_AboutBox dlg =
		new Disperse_AboutBox(GUIUtils.getParentFrame(this));

		GUIUtils.checkSize(dlg);

		dlg.setLocation(GUIUtils.suggestLocation(dlg,

		GUIUtils.getParentFrame(this)));

		dlg.setVisible(true);
	}


	
	/**
	 * Copies one process stream line by line into the shared writer and flushes after each line so
	 * output appears while the pipeline runs. When two of these threads share a writer, stdout and
	 * stderr lines are interleaved in arrival order. A read error goes to the platform handler and
	 * ends the thread.
	 */
	class Consumer extends Thread {
		Reader in;
		PrintWriter out;
		Consumer(Reader in, PrintWriter out){
			this.in = in;
			this.out = out;
		}
		public void run() {
			try {
				BufferedReader br = new BufferedReader(in);
				String line = null;
				while ((line = br.readLine())!=null){
					out.println(line);
					out.flush();
				}
				br.close();
			} catch (IOException iox) {
				DisperseGUIPlugin.this.platform.handleError(iox.getMessage(), iox);
			}
		}
	};
	

	public void saveOutput(){
		File f = platform.getUI().selectSaveFile(null, new File("disperse_output.txt"), "Select file to save to", "");
		
		if (f==null)
			return;
		
		try {
			FileWriter out = new FileWriter(f);
			// Saves the whole current content of the output area, which holds the output of the
			// latest run because runPipeline clears it first.
			IOUtils.write(outputDisplay.getText(), out);
			out.close();
		} catch (IOException e) {
			platform.handleError("Failed to save output", e);
		}
	}
	
	
	public void runPipeline(){
		
		// Nothing runs if the options dialog is cancelled. The file values are read without null
		// checks except for the optional config file.
		boolean go = platform.getUI().inputData(dataHolder, "Job options");
		
		if (!go) return;
		
		outputDisplay.setText("");
		final PrintWriter out = new PrintWriter(outputWriter);

		File inputFile = (File) dataHolder.getData(inputFileDesc.getKey());
		File settingsFile = (File) dataHolder.getData(settingsFileDesc.getKey());
		File configFile = (File) dataHolder.getData(configFileDesc.getKey());

		int start = (Integer) dataHolder.getData(startDescriptor.getKey());
		int stop = (Integer) dataHolder.getData(endDescriptor.getKey());
		
		boolean snp = (Boolean) dataHolder.getData(snpDescriptor.getKey());
		
		// Example: input /d/genes.txt, settings /d/set.txt, no config, SNP off, stages 2 to 5
		// gives "perl scripts/disperse.pl -i /d/genes.txt -s /d/set.txt -nosnp -start 2 -stop 5".
		// The script path is relative to the working directory.
		final List<String> cmds = new ArrayList<String>();

		
		cmds.add("perl");
		cmds.add("scripts/disperse.pl");
		
		cmds.add("-i");
		cmds.add(inputFile.getAbsolutePath());
		
		cmds.add("-s");
		cmds.add(settingsFile.getAbsolutePath());
		
		if (configFile!=null){
			cmds.add("-c");
			cmds.add(configFile.getAbsolutePath());
		}
		
		if (!snp){
			cmds.add("-nosnp");
		}
		
		cmds.add("-start");
		cmds.add(String.valueOf(start));
		cmds.add("-stop");
		cmds.add(String.valueOf(stop));
		
		
		// The full command line is echoed first, so saved output records how the run was started.
		out.print("Running Disperse with:");
		
		for (String cmd : cmds){
			out.print(" "+cmd);
		}
		out.println();
		
		// Runs as a platform task, so the process starts and is waited on outside the calling
		// thread.
		Task t = new AbstractTask("Disperse",0,-1,0,platform){
			Process p;
			
			@Override
			public void abort(){
				super.abort();
				if (p!=null)
					p.destroy();
			}
			
			public void run(){
				try {
					p = Runtime.getRuntime().exec(
							cmds.toArray(new String[cmds.size()]));

					Reader in = new InputStreamReader(p.getInputStream());
					Reader err = new InputStreamReader(p.getErrorStream());
					
					Consumer inconsumer = new Consumer(in,out);
					Consumer errconsumer = new Consumer(err,out);
					
					inconsumer.start();
					errconsumer.start();
					
					// Blocks until the pipeline exits. Both output and error are drained
					// concurrently, so neither stream is left unread while the process runs.
					int exitValue = p.waitFor();
					// the consumers finish the output before it is closed
					inconsumer.join();
					errconsumer.join();

					out.flush();

					// A non-zero exit code is reported twice: through the platform error handler
					// and as an ERROR line at the end of the output area.
					if (exitValue!=0){
						DisperseGUIPlugin.this.platform.handleError("Disperse returned error code "+exitValue, null);
						out.println("ERROR Disperse returned error code "+exitValue);
					}
					out.close();

				} catch (IOException e){
					this.handleError(e);
				} catch (InterruptedException e){
					this.handleError(e);
				}
				
				// The task is marked completed after I/O and interrupt errors too, since those are
				// caught above.
				this.setCompleted();
			}
		};
		
		platform.runTask(t);
		
	}
	
	

	/**
	 * A modal-style About dialog that shows name, version and notice labels, a link label, and the
	 * license text in a scroll pane. OK and the window close button both dispose it.
	 */
	class Disperse_AboutBox extends JDialog implements ActionListener {

		JPanel panel1 = new JPanel();
		JPanel mainPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel textPanel1 = new JPanel();
		JPanel textPanel2 = new JPanel();
		JPanel textPanel3 = new JPanel();
		JPanel textPanel4 = new JPanel();
		JButton okButton = new JButton();
		JButton exitButton = new JButton();
		JLabel label1 = new JLabel();
		JLabel label2 = new JLabel();
		JLabel label3 = new JLabel();
		JLabel label4 = new JLabel();
		JLabel label5 = new JLabel();
		JLabel label11 = new JLabel();
		String product = "Disperse";
		String version = "Version 1.0.1";
		String copyright = "Copyright (c) 2008";
		String comments = "Example Institute";
		String web = "http://www.project.example/disperse/";
		String license =
		"License: GNU GENERAL PUBLIC LICENSE ";

		public Disperse_AboutBox(Frame parent) {
			super(parent);
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			
			try {
				 jbInit();
			} catch(Exception e) { e.printStackTrace(); }
		}

		Disperse_AboutBox() {
			this(null);
		}

		private void jbInit() throws Exception{
		
			setTitle("About Disperse");

			label1.setText(product);
			label2.setText(version);
			label3.setText(copyright);
			label4.setText(comments);
			label5.setText(web);
			label11.setText(license);

			// The license file is resolved against the working directory. If it cannot be read,
			// the exception is printed and the rest of the dialog is still built.
			JEditorPane licArea = new JEditorPane();
			try {
				licArea.setPage(new File("gpl-license.txt").toURI().toURL());
			} catch(IOException e) { e.printStackTrace(); }

			licArea.setEditable(false);
			licArea.setCaretPosition(0);
			
			JScrollPane sp = new JScrollPane(licArea);
			
			okButton.setText("OK");
			okButton.addActionListener(this);

			label5.setFont(label5.getFont().deriveFont(Font.BOLD));
			// label5 is made bold first, so label1 derives from that bold font at its own size
			// plus 8, and label11 takes the same bold font.
			label1.setFont(label5.getFont().deriveFont(
			 (float)(label1.getFont().getSize()+8)));
			label11.setFont(label5.getFont());
			

			textPanel1.setLayout(new GridLayout(4, 1));
			textPanel1.add(label2, null);
			textPanel1.add(label3, null);
			textPanel1.add(label4, null);

			textPanel2.setLayout(new GridLayout(4, 1));
			textPanel2.add(label5, null);
			
			JPanel epanel = new JPanel(new BorderLayout());
			epanel.add(sp);

			mainPanel.setLayout(new GridBagLayout());

			// Components are stacked in one column by raising gridy for each row. The last row
			// gets weighty 2, so the license pane takes the extra height.
			GridBagConstraints con = new GridBagConstraints(0,0,1,1,1.0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0);
			mainPanel.add(label1, con);
			con.gridy++;
			con.insets = new Insets(10,20,2,2);
			mainPanel.add(textPanel1, con);
			con.gridy++;
			con.insets = new Insets(10,2,2,2);
			mainPanel.add(textPanel2, con);
			con.gridy++;
			mainPanel.add(label11,con);
			con.gridy++;
			con.weighty = 2;
			mainPanel.add(epanel,con);

			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10,10));
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.add(okButton, null);
			panel1.setLayout(new BorderLayout());
			panel1.add(mainPanel, BorderLayout.CENTER);
			panel1.add(buttonPanel, BorderLayout.SOUTH);

			JPanel cp = (JPanel)getContentPane();
			cp.add(panel1);

			pack();
			// The fixed 500 by 600 size replaces the size computed by pack.
			setSize(500,600);
		}

		/**
		 * Closing the window by the frame control disposes the dialog, the same as pressing OK.
		 */
		protected void processWindowEvent(WindowEvent e) {

			if(e.getID() == WindowEvent.WINDOW_CLOSING) cancel();
			super.processWindowEvent(e);
		}
		
		void cancel() { dispose(); }

		public void actionPerformed(ActionEvent e) {

			if(e.getSource() == okButton) cancel();
		}
	}
}
