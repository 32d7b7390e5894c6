package win.utils.fileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * One file's access-control entries, or the error code of the tool that could not read them.
 */
public class FilePermissions {
	private String fileName;
	private List entries = new ArrayList();
	private String errorCode;

	/**
	 * One access-control entry: ALLOW or DENY, the access mask and the account it is for.
	 */
	public static class Entry {
		private String type;
		private long mask;
		private String account;

		public Entry(String type, long mask, String account) {
			this.type = type;
			this.mask = mask;
			this.account = account;
		}

		public String getType() {
			return type;
		}

		public long getMask() {
			return mask;
		}

		public String getAccount() {
			return account;
		}
	}

	public FilePermissions(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void addEntry(Entry entry) {
		entries.add(entry);
	}

	/**
	 * Returns the Entry objects, in the order of the ACL.
	 */
	public List getEntries() {
		return entries;
	}

	/**
	 * Returns the tool's error code, or null when the ACL was read.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
