// Stand-in for EasyImage's picked-file result: a file the user chose.
package pl.aprilapps.easyphotopicker;

import java.io.File;

/** A file the user picked. */
public class MediaFile {
    private final File file;

    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
