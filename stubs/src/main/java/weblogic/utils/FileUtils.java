// Stand-in for the server's file utilities: copying a stream into a file.
package weblogic.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

  /** Copies the stream into the file, replacing it and making missing folders; closes the stream. */
  public static void writeToFile(InputStream in, File file) throws IOException {
    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
      source.transferTo(out);
    }
  }
}
