// Stand-in for commons-io's FileUtils (org.apache.commons.io.FileUtils) under its short name,
// built on the served commons-io.
package org.apache.a.a;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public final class a_2 {

    private a_2() {
    }

    /** Copies src to dest, replacing dest. */
    public static void a(File src, File dest) throws IOException {
        FileUtils.copyFile(src, dest);
    }
}
