/*
 * Collects settings for a child JVM through chained calls and turns them into a command that runs
 * the java executable under the current runtime's java.home. buildCommandline puts the parts in
 * this order: the executable, -D plus the identifier, -cp with the joined classpath, -server when
 * requested, the JVM arguments, the main class, then the program parameters. start launches that
 * command with stderr merged into stdout and, if set, stdout sent to a file. getCommandline
 * returns the same list joined with spaces.
 */
package com.pb.spectrum.platform.server.common.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and executes Java processes
 */
public class JavaProcessBuilder {

	private static final Logger logger = LoggerFactory.getLogger(JavaProcessBuilder.class);
	private static final String WINDOWS_FILE = "java.exe";
	private static final String NON_WINDOWS_FILE = "java";
	/**
	 * Read once when the class loads; both the executable path and the Windows check are based on
	 * this directory.
	 */
	private static final String JAVA_HOME = System.getProperty("java.home");

	private String id;
	private boolean server;
	/**
	 * JVM options placed before the main class, while params go after it as program arguments.
	 */
	private List<String> args = new ArrayList<String>();
	private List<String> params = new ArrayList<String>();
	private List<String> classpathEntries = new ArrayList<String>();
	private File workingDir;
	private File redirectOutput;
	private String mainClassname;

	public JavaProcessBuilder(String identifier) {
		this.id = identifier;
	}
	
	public JavaProcessBuilder javaClass(String classname) {
		this.mainClassname = classname;
		return this;
	}
	
	public JavaProcessBuilder workingDir(File dir) {
		this.workingDir = dir;
		return this;
	}
	
	public JavaProcessBuilder classpathEntry(String entry) {
		classpathEntries.add(entry);
		return this;
	}
	
	public JavaProcessBuilder server() {
		server = true;
		return this;
	}

	/**
	 * Example: port 5005 with suspend true adds
	 * -agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005.
	 */
	public JavaProcessBuilder debug(int port, boolean suspend) {
	    addArg("-agentlib:jdwp=transport=dt_socket,server=y,suspend=" + (suspend ? "y" : "n") +",address=" + port);
	    return this;
	}

    /**
     * A missing file is skipped without error. Each line that does not start with # becomes one
     * JVM argument as written, including blank lines.
     */
    public JavaProcessBuilder argFile(String argFilePath) throws FileNotFoundException, IOException {
        File vmargs = new File(argFilePath);
        if (vmargs.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(vmargs))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("#")) {
                        addArg(line);
                    }
                }
            }
        }
        return this;
    }

	/**
	 * Null is ignored; duplicates are kept, and arguments stay in insertion order.
	 */
	public JavaProcessBuilder addArg(String arg) {
		if (arg != null) {
			this.args.add(arg);
		}
		return this;
	}

	public JavaProcessBuilder addParam(String param) {
		if (param != null) {
			this.params.add(param);
		}
		return this;
	}

	public JavaProcessBuilder redirectOutput(File output) {
		this.redirectOutput = output;
		return this;
	}
	
	public Process start() throws IOException {
		List<String> commandline = buildCommandline();

		ProcessBuilder processBuilder = new ProcessBuilder(commandline);
		// A null working directory makes the child inherit this process's current directory.
		processBuilder.directory(workingDir);
		// With the streams merged, the single output redirect below captures both stdout and
		// stderr.
		processBuilder.redirectErrorStream(true);
		if(this.redirectOutput != null) {
			File parent = redirectOutput.getParentFile();
			// If the missing parent directories cannot be created, the redirect is skipped and
			// only an error is logged, so output stays on the Process input stream.
			if(parent != null && !parent.exists()) {
				if(!parent.mkdirs()) {
					logger.error("Unable to redirect output to " + this.redirectOutput);
				} else {
					processBuilder.redirectOutput(redirectOutput);
				}
			} else {
				processBuilder.redirectOutput(redirectOutput);
			}
		}
		logger.debug("Process: " + processBuilder.command());
		try {
			return processBuilder.start();
		} catch (IOException e) {
			logger.debug("Error starting command runner", e);
			// check if command was not found
			if (e.toString().indexOf("error=2") != -1) {
				throw new IOException("Program [" + commandline + "] not found");
			} else {
				throw e;
			}
		}
	}

	public String getCommandline() throws IOException {
		StringBuilder builder = new StringBuilder();
		for(String line : buildCommandline()) {
			builder.append(line).append(" ");
		}
		
		return builder.toString();
	}

	private List<String> buildCommandline() throws IOException {
		List<String> commandline = new ArrayList<String>();

		File cmdFile = getCommandFile();
		commandline.add(cmdFile.getCanonicalPath());

		// -D followed by the bare identifier defines a system property of that name in the child.
		commandline.add("-D" + this.id);
		
		StringBuffer cpString = new StringBuffer();
		String cpSeparator = isWindows() ? ";" : ":";
		boolean first = true;
		for (String entry : classpathEntries) {
			if (!first) {
				cpString.append(cpSeparator);
			}
			cpString.append(entry);
			first = false;
		}
		commandline.add("-cp");
		commandline.add(cpString.toString());

		if (this.server) {
			commandline.add("-server");
		}
		for (String arg : this.args) {
			commandline.add(arg);
		}

		// javaClass must have been called before this, or the list holds null here.
		commandline.add(this.mainClassname);
		for (String param : this.params) {
			commandline.add(param);
		}

		return commandline;
	}

	private String getScriptFilename() {
		if(this.isWindows()) {
			return WINDOWS_FILE;
		} else {
			return NON_WINDOWS_FILE;
		}
	}

	private File getCommandFile() {
		return new File(JAVA_HOME, "bin/" + getScriptFilename());
	}

	/**
	 * Decides the platform by whether java.exe exists under java.home/bin, not by the operating
	 * system name.
	 */
	private boolean isWindows() {
		File javaDir = new File(JAVA_HOME);
		File java = new File(javaDir, "bin/" + WINDOWS_FILE);
		if(java.exists()) {
			return true;
		} else {
			return false;
		}
	}

}
