// Stand-in for the image-picker library's picked-file result: a file the user chose.
package picker;

import java.io.File;

/** A file the user picked. */
public class PickedFile {
    private final File file;

    public PickedFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
