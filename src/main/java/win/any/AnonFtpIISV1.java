/*
 * Runs a VBScript under cscript, takes each "Path=" line it prints as an anonymous FTP directory,
 * expands every existing directory into its full subdirectory tree, then reads the ACLs of all
 * those folders into one table of per-user permission flags. executeV2 first builds the header
 * row, then reads the script's stdout while a second thread drains stderr, then checks script
 * errors and the exit code, and only then touches the file system. Each failure path returns a
 * single error message in place of the table. The errMsg field is shared state: executeV2 sets it
 * just before logErrorForCode reads it for unexpected-output errors.
 */
package win.any;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import win.utils.fileSystem.ACLScrutinizer;
import win.utils.fileSystem.FilePermissions;
import win.utils.fileSystem.FilePermissionsFormatter;
import win.utils.fileSystem.FilePermsACLScrutinizer;

public class AnonFtpIISV1  extends CollectorV2 {
	/**
	 * Taken from the runtime class, so it also names the per-collector message catalog and the
	 * script folder used in VB_SCRIPT.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	private final String EXECUTE_METHOD_NAME = "executeV2()";
	private static final String[] COMPATIBLE_OS = new String[] { "Windows" };
	private static final int RELEASE = 12;
	private static final String EXECUTABLE = "FilePerms.exe";
	private static final String VBS_SCRIPT = "anonftpiis.vbs";
	private static final String[] TABLENAME = { "WIN_ANON_FTP_IIS_V1" };
	private static final String DESCRIPTION =  "Description: Returns the anonymous FTP accessible directories with permissions.\n" +
												"Supports IIS v4 and newer\n" +
												"Commands used: " + EXECUTABLE + ", " + VBS_SCRIPT;
	/**
	 * One inner array per entry of TABLENAME, in the same order; the 16 columns here must line up
	 * with the first 16 entries of ROW_TEMPLATE.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = { {
			new CollectorTable.Column("DIRECTORY", Types.VARCHAR, 256),
			new CollectorTable.Column("USER_NAME", Types.VARCHAR, 64),
			new CollectorTable.Column("FILE_READ_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_APPEND_DATA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_EA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_EA", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_EXECUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_DELETE_CHILD", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0),
			new CollectorTable.Column("DELETE", Types.SMALLINT, 0),
			new CollectorTable.Column("READ_CONTROL", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_DAC", Types.SMALLINT, 0),
			new CollectorTable.Column("WRITE_OWNER", Types.SMALLINT, 0),
			new CollectorTable.Column("SYNCHRONIZE", Types.SMALLINT, 0) 
    } };

	/**
	 * Script exit code 1 is reported as a read failure; any other non-zero code is reported as a
	 * run failure.
	 */
	private static final int RET_MODE = 1;
	private static final int ERR_RUN = 12;
	private static final int ERR_READ = 13;
	private static final int UNEXP_OUTP = 18;
	private static final int CSCRIPT_ERR = 11;
	/**
	 * Relative path, so it resolves as scripts\<class name>\anonftpiis.vbs under the process
	 * working directory.
	 */
	private final String VB_SCRIPT = "cscript //nologo scripts\\" + COLLECTOR_NAME + "\\" + VBS_SCRIPT;
	private String errMsg = "";
	/**
	 * Row layout passed to FilePermissionsFormatter: the first 16 names match the table columns,
	 * and the last two carry the API error code and permission type, which never reach the table.
	 */
	private static final List ROW_TEMPLATE = new ArrayList();
	private Logger log = new Logger(this);

	static {
		ROW_TEMPLATE.add("FILE_NAME");
		ROW_TEMPLATE.add("USER_NAME");
		ROW_TEMPLATE.add("FILE_READ_DATA");
		ROW_TEMPLATE.add("FILE_WRITE_DATA");
		ROW_TEMPLATE.add("FILE_APPEND_DATA");
		ROW_TEMPLATE.add("FILE_READ_EA");
		ROW_TEMPLATE.add("FILE_WRITE_EA");
		ROW_TEMPLATE.add("FILE_EXECUTE");
		ROW_TEMPLATE.add("FILE_DELETE_CHILD");
		ROW_TEMPLATE.add("FILE_READ_ATTRIBUTE");
		ROW_TEMPLATE.add("FILE_WRITE_ATTRIBUTE");
		ROW_TEMPLATE.add("DELETE");
		ROW_TEMPLATE.add("READ_CONTROL");
		ROW_TEMPLATE.add("WRITE_DAC");
		ROW_TEMPLATE.add("WRITE_OWNER");
		ROW_TEMPLATE.add("SYNCHRONIZE");
		ROW_TEMPLATE.add("MS_API_ERROR_CODE");
		ROW_TEMPLATE.add("PERMS_TYPE");
	}

    /**
     * Builds new table objects on each call; executeV2 also calls it to get the column names for
     * the header row.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] collectorTables = new CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; i++) {
            collectorTables[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                collectorTables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return collectorTables;
    }


	public int getReleaseNumber() {
		return RELEASE;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * The collector takes no parameters.
	 */
	public Vector getParameters() {
		return new Vector();
	}

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	public Message[] executeV2() {
		String[] labelName ;
		Message[] resultMsgs;
		Vector[] columns;
		Vector dataPaths = new Vector();
		String dataLine = null;
		String dataName = null;
		String dataValue = null;

		StringBuffer errBuffer = new StringBuffer(200);
		Process myProcess = null;
		BufferedReader stdout = null;

		log.setAppendToStdout(true);
		log.logCollectorEntryInformation();
		
		try {
			entry(this, EXECUTE_METHOD_NAME);

			// Create the table messages, (one per table) and gets the internal arrays containing
			// the table column data.

			resultMsgs = new Message[TABLENAME.length];
			columns = new Vector[TABLENAME.length];
			CollectorTable[] collectorTables = getTables();
		
			// The header row of column names is added first, so every message's data vector starts
			// with it, and data rows follow.
			for (int j = 0; j < TABLENAME.length; j++) {
				resultMsgs[j] = new Message(TABLENAME[j]);
				columns[j] = collectorTables[j].getColumns();
				//to store the values of the column headers.
				labelName = new String[columns[j].size()];

				// for each of the columns, get those values.
				for (int i = 0; i < columns[j].size(); i++) {
					labelName[i] = ((CollectorTable.Column) columns[j].elementAt(i)).getName();
				}
				//then add those into the datavector
				resultMsgs[j].getDataVector().addElement(labelName);
			}

			// Spawn the vbscript executable and read its output.
			try{
				// The single command string is split on whitespace by Runtime.exec, so the script
				// path must not contain spaces.
				myProcess = Runtime.getRuntime().exec(VB_SCRIPT);
				InputStreamReader streamReader = new InputStreamReader(myProcess.getInputStream());
				stdout = new BufferedReader(streamReader);
			}catch (Exception e) {
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				logErrorForCode(CSCRIPT_ERR, "cscript.exe");
				// Returned before any output is read; the finally block still runs but has nothing
				// to close.
				return new Message[]
					{errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, 
						"An error occurred attempting to run the following "
						+"executable file: {0}.",new Object[]{"cscript.exe"})};
			}
			try {
				// stderr is read on its own thread while stdout is read, so neither pipe can fill
				// and stall the script. Each byte is cast
				// straight to a char. Any stderr text at all fails the whole run, even if paths
				// were already read.
				InputStream stderr = myProcess.getErrorStream();
				// A one-slot array lets the anonymous thread hand back its IOException, since a
				// local variable it captures cannot be reassigned.
				IOException[] errFailure = new IOException[1];
				Thread errReader = new Thread() {
					public void run() {
						try {
							int nextByte = 0;
							while ((nextByte = stderr.read()) != -1) {
								errBuffer.append((char) nextByte);
							}
						} catch (IOException ioErr) {
							errFailure[0] = ioErr;
						}
					}
				};
				errReader.start();
				// now read stdout.
				while ((dataLine = stdout.readLine()) != null) {
					dataName = null;
					dataValue = null;
				
					// cscript reports a missing or unreadable script this way, so the run stops at
					// the first such line.
					if( dataLine.startsWith("Input Error")){
						exit(this, EXECUTE_METHOD_NAME);
						logErrorForCode(ERR_RUN, VBS_SCRIPT);
						return new Message[] {
							errorMessage("HCVHC0012E",COMMON_MESSAGE_CATALOG,
							"An error occurred attempting to run the following "
							+"executable file: {0}.",	new Object[] { VB_SCRIPT }) };
					}
					// parse the output line.
					if ( dataLine.indexOf('=') > 0 ) {
						dataName = dataLine.substring(0, dataLine.indexOf('=')).trim();
						dataValue = dataLine.substring(dataLine.indexOf('=') + 1).trim();
						// check for errors
						if (dataName.equalsIgnoreCase("Error")) {
							// 424: IIS or the FTP service is not installed.

							if (dataValue.startsWith("ERROR(424)")) {
								logMessage("HCVWA0028W", COLLECTOR_MESSAGE_CATALOG, 
									"Microsoft IIS is not installed or "
									+"FTP service is not installed.");
								// This path returns the table message holding only the header row,
								// so a host without IIS or FTP reports an empty table and not an
								// error.
								return (resultMsgs);
							}else {
								// errMsg must be set before logErrorForCode, because its UNEXP_OUTP
								// case logs it.
								errMsg = dataValue;
								exit(this, EXECUTE_METHOD_NAME);
								logErrorForCode(UNEXP_OUTP, VBS_SCRIPT);
								return new Message[] 
									{errorMessage("HCVHC0018E",	COMMON_MESSAGE_CATALOG,
										"Unexpected output was returned by the "
										+"{0} command. The unexpected data was: {1}.",
										new Object[] {VB_SCRIPT,dataValue})};
							}
						} else if (dataName.equalsIgnoreCase("Path")) {
							// process data path value
							if (dataValue != null) {
								// Paths are kept in script order and duplicates are not removed.
								dataPaths.addElement(dataValue);
                            }
                        }
					}
				}

				/* got everything out of stdout now get stderr (if there's something in there we
				have a problem. */
				errReader.join();
				// join comes first so the stderr thread is finished and its buffer and failure
				// slot are fully written before they are read here.
				if (errFailure[0] != null) {
					throw errFailure[0];
				}

				if (errBuffer.length() > 0) {
					errMsg = errBuffer.toString();
					exit(this, EXECUTE_METHOD_NAME);
					logErrorForCode(UNEXP_OUTP, VBS_SCRIPT);
					return new Message[] { 
						errorMessage("HCVHC0018E",COMMON_MESSAGE_CATALOG,
							"Unexpected output was returned by the "
							+"{0} command. The unexpected data was: {1}.",
							new Object[] {
									VB_SCRIPT,
									errBuffer.toString() }
							
							) };
				}
			} catch (IOException ioErr) {
				stackTrace(ioErr, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				logErrorForCode(ERR_READ, VBS_SCRIPT);
				return new Message[] {
					errorMessage("HCVHC0013E",COMMON_MESSAGE_CATALOG,
					"An error occurred when attempting to read the output from the following executable file: {0}.",
					new Object[] {VB_SCRIPT}) };
			}
			// The exit code is read only after stdout has reached end of stream and stderr has
			// been drained, so the script cannot block on a full pipe while this thread waits.
			int resCode = myProcess.waitFor();

			// check we have valid return code.
			if (resCode != 0) {
				if (resCode == RET_MODE) {
					exit(this, EXECUTE_METHOD_NAME);
					logErrorForCode(ERR_READ, VBS_SCRIPT);
					return new Message[] {
						errorMessage("HCVHC0013E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}. ",
						new Object[] {
						VB_SCRIPT}) };
				}else {
					exit(this, EXECUTE_METHOD_NAME);
					logErrorForCode(ERR_RUN, VBS_SCRIPT);
					return new Message[] { errorMessage( "HCVHC0012E",
					COMMON_MESSAGE_CATALOG, 
					"An error occurred attempting to run the following executable file: {0}.",
					new Object[] {VB_SCRIPT}) };
				}
			}

			ArrayList folders = new ArrayList();
			// Checks each reported path in turn: a missing path still yields a row holding only
			// the directory name (the other 15 columns null) plus a warning, a plain file yields
			// only a warning, and an existing directory is added with all its subdirectories.
			for (int i = 0; i < dataPaths.size(); i++) {
				String dirName = (String) dataPaths.elementAt(i);
				File dir = new File(dirName);
				if (!dir.exists()) {
					Object[] row = new Object[columns[0].size()]; //create a row
					row[0] = dirName;
					resultMsgs[0].getDataVector().addElement(row); //add the row
					logMessage("HCVWA0027W", COLLECTOR_MESSAGE_CATALOG,	"The {0} directory does not exist.",
														new Object[] { dirName });
				}
				else if (!dir.isDirectory()) {
					logMessage("HCVWA0030W", COLLECTOR_MESSAGE_CATALOG,
									"File name {0} is not a directory.",
									new Object[] { dirName });
				}
				else {
					// The reported path goes in as printed, while subdirectories are added as
					// absolute paths; overlapping paths from the script produce repeated folders.
					folders.add(dirName);
					getSubdirectories(folders, dirName);
				}
			}
			
			// Get permissions for dirs
			ACLScrutinizer aclScrutinizer = new FilePermsACLScrutinizer(this);
			// Called before scrutinizeACL; each element of the list it returns is cast to
			// FilePermissions below.
			aclScrutinizer.forFiles(folders);
			List filePermissions = aclScrutinizer.scrutinizeACL();
			
			// Calculate permissions and fill returned table
			Iterator it = filePermissions.iterator();
			FilePermissionsFormatter formatter = new FilePermissionsFormatter(ROW_TEMPLATE);
			// With 18 template entries this is index 16, the MS_API_ERROR_CODE slot; the output
			// rows take the first 16 entries, exactly the table's columns.
			int errorCodeIndex = ROW_TEMPLATE.size()-2;
			while(it.hasNext()) {
				FilePermissions perm = (FilePermissions)it.next();
				// One permission set can expand to several rows, each an Object[] laid out in
				// ROW_TEMPLATE order.
				Object[] result = formatter.format2Message(perm);
				for(int i = 0; i < result.length; i++) {
					Object[] row = (Object[])result[i];
					// A null error code means the permission flags are valid, so all 16 values are
					// copied as strings.
					if(row[errorCodeIndex] == null) {
						//no errors, create the row
						String[] actualRow = new String[ROW_TEMPLATE.size()-2];
						for(int j = 0; j < actualRow.length; j++) {
							if(row[j] != null) {
								actualRow[j] = row[j].toString();
							} else {
								actualRow[j] = null;
							}
						}//end of for loop that creates the row
						resultMsgs[0].getDataVector().add(actualRow);
					}//end of no errors
					else {
						//error exists, keep only the name and the user.
						String[] actualRow = new String[ROW_TEMPLATE.size()-2];
						if(row[0] != null) {
							actualRow[0] = row[0].toString();
						} else {
							actualRow[0] = null;
						}
						if(row[1] != null) {
							actualRow[1] = row[1].toString();
						} else {
							actualRow[1] = null;
						}
						resultMsgs[0].getDataVector().add(actualRow);
					}//end of if errors exist
				}//end of result iteration
			}//end of while loop
		} 
		catch (Exception e) {
			// Catches failures outside the narrower handlers, such as an interrupted waitFor or
			// join, or an error from the ACL scrutinizer.
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E",COMMON_MESSAGE_CATALOG,
						"The {0} collector encountered an exception in the "
						+"{1} method.  The following exception was not handled: {2}.",
						new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
						e.getClass().getName() }) };
		}
		catch (java.lang.Throwable t) {
			// Also catches Errors, so the collector returns an error message instead of
			// propagating them.
			stackTrace(t, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage("HCVHC0000E",COMMON_MESSAGE_CATALOG,
						"The {0} collector encountered an exception in the "
						+"{1} method. The following exception was not handled: {2}",
						new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME,
						t.getClass().getName() }) };
		}
		finally {
			//close the process
			try {
				// Runs on every return path, including the early error returns, so the script
				// process is always destroyed; failures while closing are ignored.
				if (stdout != null) {
					stdout.close();
				}
				if (myProcess != null) {
					myProcess.destroy();
				}
			} catch (Exception e) {
			}
		}
		
		// Reached only on success; the early returns skip result logging.
		log.logResultMessages(resultMsgs);
		exit(this, EXECUTE_METHOD_NAME);
		return (resultMsgs);
	}

	/**
	 * Depth-first and pre-order: each subdirectory is added before its own children, so a parent
	 * always precedes its descendants in the list.
	 */
	private void getSubdirectories(ArrayList folders, String dirName) {
		entry(this, "getSubdirectories()");
		File dir = new File(dirName);

		// listFiles returns null when the path cannot be listed, and that branch is then skipped
		// without an error.
		File[] file = dir.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {
				if (file[i].isDirectory()) {
					String path=file[i].getAbsolutePath();
					folders.add(path);
					getSubdirectories(folders, path);
				}
			}
		}
		exit(this, "getSubdirectories()");
	}
	
	private void logErrorForCode(long errorCode, String executable) {
		// The codes used here (11, 12, 13, 18) are below 100, so the modulo leaves them unchanged;
		// a code such as 112 would be logged as 12. Codes with no case log nothing.
		switch((int) (errorCode%100)) {
			case CSCRIPT_ERR: {
				logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following "
						+"executable file: {0}.", new Object[]{"cscript.exe"});
				break;
			}
			case ERR_RUN: {
				logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG,
						"An error occurred attempting to run the following "
						+"executable file: {0}.",	new Object[] 
						{VB_SCRIPT});
				break;
			}
			case ERR_READ: {
				logMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG,
						"An error occurred when attempting to read the output from the following executable file: {0}. ",
						new Object[] {VB_SCRIPT});
				break;
			} 
			// Logs errMsg, so callers must set it first; otherwise the previous value, or the
			// initial empty string, is logged.
			case UNEXP_OUTP: {
				logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG,
						"Unexpected output was returned by the "
						+"{0} command. The unexpected data was: {1}.",
						new Object[] {VB_SCRIPT, errMsg});
				break;
			}
		}
	}
}
