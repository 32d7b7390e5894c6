/*
 * Stand-in for the scanning host's collector framework, which no registry serves. It holds only
 * the members that the collector calls: trace and log lines go to System.err, and texts are the
 * given default texts, formatted with MessageFormat, in place of the host's message catalogs.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * Base class of a collector: the host describes it through its getters and runs executeV2().
 */
public abstract class CollectorV2 {

	/**
	 * A table that a collector returns: its name and its columns, in order.
	 */
	public static class CollectorTable {
		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		/**
		 * Returns the Vector of the table's Column objects.
		 */
		public Vector getColumns() {
			return columns;
		}

		/**
		 * One column. The SQL type and size are for the host's database, which this stand-in
		 * does not have, so only the name is kept.
		 */
		public static class Column {
			private String name;

			public Column(String name, int sqlType, int size) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}
	}

	public abstract CollectorTable[] getTables();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract String[] getCompatibleOS();

	public abstract Message[] executeV2();

	/**
	 * Traces the entry into a method of owner.
	 */
	public void entry(Object owner, String method) {
		System.err.println("Entry: " + owner.getClass().getName() + "." + method);
	}

	/**
	 * Traces the exit from a method of owner.
	 */
	public void exit(Object owner, String method) {
		System.err.println("Exit: " + owner.getClass().getName() + "." + method);
	}

	/**
	 * Traces an exception caught in a method of owner.
	 */
	protected void stackTrace(Throwable t, Object owner, String method) {
		System.err.println("Exception in " + owner.getClass().getName() + "." + method + ": " + t);
	}

	/**
	 * Logs a message with no arguments.
	 */
	protected void logMessage(String id, String catalog, String text) {
		logMessage(id, catalog, text, null);
	}

	/**
	 * Logs a message, its text formatted with args.
	 */
	protected void logMessage(String id, String catalog, String text, Object[] args) {
		System.err.println(id + " " + MessageFormat.format(text, args));
	}

	/**
	 * Returns an error message to hand back in place of the tables.
	 */
	protected Message errorMessage(String id, String catalog, String text, Object[] args) {
		return new Message(id, MessageFormat.format(text, args));
	}
}
