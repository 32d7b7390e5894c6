package win.utils.fileSystem;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads each file's ACL with FilePerms.exe, found on PATH, which prints a line
 * "ALLOW|DENY mask account" per entry, or "ERROR code" when it cannot read the ACL.
 */
public class FilePermsACLScrutinizer implements ACLScrutinizer {
	private static final String EXECUTABLE = "FilePerms.exe";
	private static final String METHOD_NAME = "scrutinizeACL()";
	private CollectorV2 collector;
	private List files = new ArrayList();

	/**
	 * Traces through the given collector.
	 */
	public FilePermsACLScrutinizer(CollectorV2 collector) {
		this.collector = collector;
	}

	public void forFiles(List files) {
		this.files = files;
	}

	/**
	 * Runs the tool once per file. A tool that cannot be started throws.
	 */
	public List scrutinizeACL() throws IOException, InterruptedException {
		collector.entry(this, METHOD_NAME);
		List result = new ArrayList();
		Iterator it = files.iterator();
		while (it.hasNext()) {
			String fileName = (String) it.next();
			Process process = Runtime.getRuntime().exec(new String[] { EXECUTABLE, fileName });
			BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			FilePermissions permissions = new FilePermissions(fileName);
			String line;
			while ((line = stdout.readLine()) != null) {
				// The account is the rest of the line and may hold spaces.
				String[] fields = line.trim().split(" ", 3);
				if (fields[0].equals("ERROR") && fields.length > 1) {
					permissions.setErrorCode(fields[1]);
				} else if ((fields[0].equals("ALLOW") || fields[0].equals("DENY")) && fields.length == 3) {
					permissions.addEntry(new FilePermissions.Entry(fields[0], Long.decode(fields[1]).longValue(), fields[2]));
				}
			}
			stdout.close();
			process.waitFor();
			result.add(permissions);
		}
		collector.exit(this, METHOD_NAME);
		return result;
	}
}
