import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Vector;

/**
 * Does the scanning host's part for one collector, named by its class: creates it, prints what it
 * says of itself, runs executeV2() and prints each message it returns.
 */
public class RunCollector {

	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Parameters: " + collector.getParameters());
		System.out.println("Compatible OS: " + join(collector.getCompatibleOS(), ", "));
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++) {
			Vector columns = tables[i].getColumns();
			String[] names = new String[columns.size()];
			for (int j = 0; j < names.length; j++) {
				names[j] = ((CollectorV2.CollectorTable.Column) columns.elementAt(j)).getName();
			}
			System.out.println("Table " + tables[i].getName() + ": " + join(names, ", "));
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			if (messages[i].getErrorText() != null) {
				System.out.println("Error " + messages[i].getName() + ": " + messages[i].getErrorText());
				continue;
			}
			System.out.println("Message " + messages[i].getName() + ":");
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++) {
				System.out.println(join((Object[]) rows.elementAt(j), "\t"));
			}
		}
	}

	/**
	 * Joins the fields with the separator, a null field as "null".
	 */
	private static String join(Object[] fields, String separator) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			line.append(i > 0 ? separator : "").append(fields[i]);
		}
		return line.toString();
	}
}
