package win.utils.fileSystem;

import java.util.Iterator;
import java.util.List;

/**
 * Turns a FilePermissions into rows laid out like a row template, a List of column names, of
 * which it fills FILE_NAME, USER_NAME, the 14 rights, MS_API_ERROR_CODE and PERMS_TYPE.
 */
public class FilePermissionsFormatter {
	/** The rights' column names, and at the same index Windows' bit for each in the mask. */
	private static final String[] RIGHT_NAMES = { "FILE_READ_DATA", "FILE_WRITE_DATA",
		"FILE_APPEND_DATA", "FILE_READ_EA", "FILE_WRITE_EA", "FILE_EXECUTE", "FILE_DELETE_CHILD",
		"FILE_READ_ATTRIBUTE", "FILE_WRITE_ATTRIBUTE", "DELETE", "READ_CONTROL", "WRITE_DAC",
		"WRITE_OWNER", "SYNCHRONIZE" };
	private static final long[] RIGHT_BITS = { 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100,
		0x10000, 0x20000, 0x40000, 0x80000, 0x100000 };
	private static final Integer SET = Integer.valueOf(1);
	private static final Integer UNSET = Integer.valueOf(0);
	private List rowTemplate;

	public FilePermissionsFormatter(List rowTemplate) {
		this.rowTemplate = rowTemplate;
	}

	/**
	 * Returns the rows, each an Object[]: one per entry, or, when the ACL could not be read, one
	 * holding only FILE_NAME and MS_API_ERROR_CODE.
	 */
	public Object[] format2Message(FilePermissions permissions) {
		if (permissions.getErrorCode() != null) {
			Object[] row = new Object[rowTemplate.size()];
			put(row, "FILE_NAME", permissions.getFileName());
			put(row, "MS_API_ERROR_CODE", permissions.getErrorCode());
			return new Object[] { row };
		}
		List entries = permissions.getEntries();
		Object[] rows = new Object[entries.size()];
		Iterator it = entries.iterator();
		for (int i = 0; it.hasNext(); i++) {
			FilePermissions.Entry entry = (FilePermissions.Entry) it.next();
			Object[] row = new Object[rowTemplate.size()];
			put(row, "FILE_NAME", permissions.getFileName());
			put(row, "USER_NAME", entry.getAccount());
			for (int j = 0; j < RIGHT_NAMES.length; j++) {
				put(row, RIGHT_NAMES[j], (entry.getMask() & RIGHT_BITS[j]) != 0 ? SET : UNSET);
			}
			put(row, "PERMS_TYPE", entry.getType());
			rows[i] = row;
		}
		return rows;
	}

	/**
	 * Puts value in the template's column of that name, if it has one.
	 */
	private void put(Object[] row, String column, Object value) {
		int index = rowTemplate.indexOf(column);
		if (index >= 0) {
			row[index] = value;
		}
	}
}
