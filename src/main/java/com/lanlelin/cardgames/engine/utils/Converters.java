/*
 * Reads a stream to its end as UTF-8 text in chunks of size chars and closes the reader
 * afterwards. On an I/O error it returns whatever was read before the error, which may be empty.
 */
package com.lanlelin.cardgames.engine.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Converters {
  
  public static String slurp(InputStream is, int size) {
    final char[] buffer = new char[size];
    final StringBuilder out = new StringBuilder();
    try {
      final Reader in = new InputStreamReader(is, "UTF-8");
      try {
        for (;;) {
          int rsz = in.read(buffer, 0, buffer.length);
          if (rsz < 0) break;
          out.append(buffer, 0, rsz);
        }
      }
      finally {
        in.close();
      }
    }
    catch (IOException ex) {
    }
    return out.toString();
  }
}
