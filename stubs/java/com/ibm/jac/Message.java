/*
 * Stand-in for the scanning host's collector framework, which no registry serves: the message
 * that a collector returns, either a table or an error.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * A table's message (its name and its rows) or an error's (its id and text).
 */
public class Message {
	private String name;
	private String errorText;
	private Vector dataVector = new Vector();

	public Message(String name) {
		this.name = name;
	}

	/**
	 * An error message, made by CollectorV2.errorMessage.
	 */
	Message(String id, String errorText) {
		this(id);
		this.errorText = errorText;
	}

	/**
	 * Returns the table's name, or the error's id.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the error's text, or null for a table.
	 */
	public String getErrorText() {
		return errorText;
	}

	/**
	 * Returns the rows: the header row of column names, then the data rows.
	 */
	public Vector getDataVector() {
		return dataVector;
	}
}
