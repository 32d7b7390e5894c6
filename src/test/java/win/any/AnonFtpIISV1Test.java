/*
 * Runs AnonFtpIISV1's executeV2() directly and checks the single message it returns. Before each
 * run, the test writes the metabase file named by IIS_METABASE with one "flag path" line per site.
 * The first test builds a directory tree with known POSIX modes and expects one row per account
 * for each directory below a True site. The second expects a header-only table when the metabase
 * is gone, and the third expects an error message for a flag that is neither True nor False.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the collector as the host does, against the stand-in metabase that surefire names. */
public class AnonFtpIISV1Test {
	/**
	 * Fourteen tab-separated 0/1 flags, one per right column; RWX is what an rwx mode yields and
	 * RX what r-x yields, and the two differ only in the write-side flags.
	 */
	private static final String RWX = "1\t1\t1\t1\t1\t1\t1\t1\t1\t0\t1\t0\t0\t1";
	private static final String RX = "1\t0\t0\t1\t0\t1\t0\t1\t0\t0\t1\t0\t0\t1";
	/**
	 * new File throws NullPointerException when IIS_METABASE is unset, so every test then fails
	 * before it starts.
	 */
	private final File metabase = new File(System.getenv("IIS_METABASE"));

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void collectsEveryDirectoryBelowTheAnonymousRoots() throws Exception {
		File root = temp.newFolder("root");
		File a = new File(root, "a");
		File b = new File(a, "b");
		b.mkdirs();
		setMode(root, "rwxr-xr-x");
		setMode(a, "rwxr-x---");
		setMode(b, "rwx------");
		File missing = new File(temp.getRoot(), "missing");
		File plain = temp.newFile("plain");
		File closed = temp.newFolder("closed");
		// The missing path, the plain file and the False site show which sites are reported or
		// skipped: only the missing one yields a row, holding its path alone.
		writeMetabase("True " + root + "\nTrue " + missing + "\nTrue " + plain + "\nFalse " + closed + "\n");
		PosixFileAttributes attributes = Files.readAttributes(root.toPath(), PosixFileAttributes.class);
		String owner = attributes.owner().getName();
		String group = attributes.group().getName();

		AnonFtpIISV1 collector = new AnonFtpIISV1();
		Message[] messages = collector.executeV2();

		assertEquals(1, messages.length);
		assertEquals("WIN_ANON_FTP_IIS_V1", messages[0].getName());
		Vector rows = messages[0].getDataVector();
		Vector columns = collector.getTables()[0].getColumns();
		// Row 0 is the header: the 16 column names, in the table's column order.
		String[] header = (String[]) rows.get(0);
		assertEquals(16, header.length);
		for (int i = 0; i < header.length; i++) {
			assertEquals(((CollectorTable.Column) columns.get(i)).getName(), header[i]);
		}
		Object[] missingRow = (Object[]) rows.get(1);
		assertEquals(missing.getPath(), missingRow[0]);
		for (int i = 1; i < missingRow.length; i++) {
			assertNull(missingRow[i]);
		}
		List lines = new ArrayList();
		// Data rows are String[], joined so the whole set compares as one ordered array, each
		// directory before its children.
		for (int i = 2; i < rows.size(); i++) {
			lines.add(String.join("\t", (String[]) rows.get(i)));
		}
		// Everyone appears only for root, whose other bits are r-x; a and b give others nothing,
		// and b gives its group nothing, so b has the owner row alone.
		assertArrayEquals(new Object[] {
				root + "\t" + owner + "\t" + RWX,
				root + "\t" + group + "\t" + RX,
				root + "\tEveryone\t" + RX,
				a + "\t" + owner + "\t" + RWX,
				a + "\t" + group + "\t" + RX,
				b + "\t" + owner + "\t" + RWX }, lines.toArray());
	}

	@Test
	public void missingIISGivesTheHeaderRowAlone() {
		// The metabase file is shared by the tests, so each one sets it fully: this one deletes
		// it, and the others overwrite it.
		metabase.delete();
		Message[] messages = new AnonFtpIISV1().executeV2();
		assertEquals(1, messages.length);
		assertNull(messages[0].getErrorText());
		assertEquals(1, messages[0].getDataVector().size());
	}

	@Test
	public void unexpectedScriptErrorGivesOneErrorMessage() throws Exception {
		writeMetabase("Yes " + temp.getRoot() + "\n");
		Message[] messages = new AnonFtpIISV1().executeV2();
		assertEquals(1, messages.length);
		assertEquals("HCVHC0018E", messages[0].getName());
		assertNotNull(messages[0].getErrorText());
	}

	private void setMode(File file, String mode) throws Exception {
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(mode));
	}

	private void writeMetabase(String sites) throws Exception {
		// The metabase's directory may not exist yet, and Files.write replaces any earlier
		// content.
		metabase.getParentFile().mkdirs();
		Files.write(metabase.toPath(), sites.getBytes("UTF-8"));
	}
}
