package any.common;

import com.ibm.jac.Message;

import java.io.PrintStream;

/**
 * Logs a collector's run: to System.err, or to System.out once setAppendToStdout(true) is set.
 */
public class Logger {
	private Object owner;
	private boolean appendToStdout = false;

	public Logger(Object owner) {
		this.owner = owner;
	}

	public void setAppendToStdout(boolean appendToStdout) {
		this.appendToStdout = appendToStdout;
	}

	/**
	 * Logs that the owner's collector has started.
	 */
	public void logCollectorEntryInformation() {
		log("Running collector " + owner.getClass().getName());
	}

	/**
	 * Logs each message's name and its number of rows, the header row included.
	 */
	public void logResultMessages(Message[] messages) {
		for (int i = 0; i < messages.length; i++) {
			log("Result " + messages[i].getName() + ": " + messages[i].getDataVector().size() + " rows");
		}
	}

	private void log(String line) {
		PrintStream out = appendToStdout ? System.out : System.err;
		out.println(line);
	}
}
