/*
 * Stand-in name for commons-io PrefixFileFilter: it is the library class under another name; the
 * callers use it as a java.io.FilenameFilter that accepts names starting with the prefix.
 */
package a.b.a.a.b;

import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * File name filter accepting names that start with a prefix (PrefixFileFilter).
 */
public class a_2 extends PrefixFileFilter {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the filter (case-sensitive).
     *
     * @param prefix the prefix the accepted names start with
     */
    public a_2(final String prefix) {
        super(prefix);
    }
}
