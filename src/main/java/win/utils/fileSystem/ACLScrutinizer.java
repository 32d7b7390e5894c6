package win.utils.fileSystem;

import java.io.IOException;
import java.util.List;

/**
 * Reads the access-control lists of a list of files.
 */
public interface ACLScrutinizer {

	/**
	 * Sets the paths, as Strings, whose ACLs scrutinizeACL reads.
	 */
	void forFiles(List files);

	/**
	 * Returns one FilePermissions per file, in the order of the files.
	 */
	List scrutinizeACL() throws IOException, InterruptedException;
}
