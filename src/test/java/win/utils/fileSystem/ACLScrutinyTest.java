/*
 * Checks FilePermsACLScrutinizer and FilePermissionsFormatter together and apart. The first test
 * runs FilePerms.exe from PATH on a real directory and on a missing path, and the second feeds
 * hand-built FilePermissions to the formatter. Both lay rows out on a six-column template, so only
 * two of the fourteen rights appear.
 */
package win.utils.fileSystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import win.any.AnonFtpIISV1;

public class ACLScrutinyTest {
	/**
	 * The formatter fills columns by name, so FILE_WRITE_DATA and DELETE, at indexes 2 and 3, are
	 * the only right flags kept.
	 */
	private static final List TEMPLATE = Arrays.asList("FILE_NAME", "USER_NAME", "FILE_WRITE_DATA",
			"DELETE", "MS_API_ERROR_CODE", "PERMS_TYPE");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void scrutinizerReadsTheModeOrTheToolsError() throws Exception {
		File dir = temp.newFolder("site");
		Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwxr-x---"));
		PosixFileAttributes attributes = Files.readAttributes(dir.toPath(), PosixFileAttributes.class);
		String missing = new File(temp.getRoot(), "missing").getPath();

		// The collector only receives the scrutinizer's entry and exit trace calls.
		ACLScrutinizer scrutinizer = new FilePermsACLScrutinizer(new AnonFtpIISV1());
		scrutinizer.forFiles(Arrays.asList(dir.getPath(), missing));
		List permissions = scrutinizer.scrutinizeACL();
		FilePermissionsFormatter formatter = new FilePermissionsFormatter(TEMPLATE);

		Object[] rows = formatter.format2Message((FilePermissions) permissions.get(0));
		assertEquals(2, rows.length);
		// Mode rwxr-x--- gives the owner write access but the group none, DELETE stays 0 for both,
		// and with others at --- no third row appears; MS_API_ERROR_CODE stays null when the ACL
		// was read.
		assertArrayEquals(new Object[] { dir.getPath(), attributes.owner().getName(), 1, 0, null, "ALLOW" },
				(Object[]) rows[0]);
		assertArrayEquals(new Object[] { dir.getPath(), attributes.group().getName(), 0, 0, null, "ALLOW" },
				(Object[]) rows[1]);
		rows = formatter.format2Message((FilePermissions) permissions.get(1));
		// The tool's ERROR line for the missing path gives one row holding only the path and the
		// code "2".
		assertArrayEquals(new Object[] { missing, null, null, null, "2", null }, (Object[]) rows[0]);
	}

	@Test
	public void formatterPlacesADenyEntryAndAnError() {
		FilePermissionsFormatter formatter = new FilePermissionsFormatter(TEMPLATE);
		FilePermissions denied = new FilePermissions("C:\\ftp");
		// Mask 0x10000 is DELETE's bit and lacks 0x2, so DELETE is 1 and FILE_WRITE_DATA is 0.
		denied.addEntry(new FilePermissions.Entry("DENY", 0x10000, "NT AUTHORITY\\Authenticated Users"));
		Object[] rows = formatter.format2Message(denied);
		assertEquals(1, rows.length);
		assertArrayEquals(new Object[] { "C:\\ftp", "NT AUTHORITY\\Authenticated Users", 0, 1, null, "DENY" },
				(Object[]) rows[0]);

		FilePermissions unread = new FilePermissions("C:\\locked");
		// With an error code set, any entries are ignored and the row carries only the file name
		// and the code.
		unread.setErrorCode("5");
		rows = formatter.format2Message(unread);
		assertEquals(1, rows.length);
		assertArrayEquals(new Object[] { "C:\\locked", null, null, null, "5", null }, (Object[]) rows[0]);
	}
}
