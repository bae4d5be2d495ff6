/*
 * Copies one file's bytes onto another through NIO channels, creating the destination's folders
 * and file first and reporting success or failure as a boolean instead of throwing.
 */
package com.tencent.android.tpush.cloudctr.file;

import com.tencent.android.tpush.logging.TLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil
{
  private static String TAG = "cloudcontrol file util";

  public static boolean copyFile(File paramFile1, File paramFile2)
  {
    try {
      if (!paramFile2.getParentFile().exists())
        paramFile2.getParentFile().mkdirs();
      if (!paramFile2.exists()) {
        paramFile2.createNewFile();
      }

      FileChannel localFileChannel1 = null;
      FileChannel localFileChannel2 = null;
      try {
        localFileChannel2 = new FileInputStream(paramFile1).getChannel();
        localFileChannel1 = new FileOutputStream(paramFile2).getChannel();

        // Copies from position 0 as many bytes as the source held when size() was read; opening
        // the output stream above has already truncated any earlier contents of the destination.
        localFileChannel1.transferFrom(localFileChannel2, 0L, localFileChannel2.size());

        return true;
      }
      catch (IOException localIOException) {
        return false;
      }
      finally {
        // a failure while closing is reported by the outer handler
        if (localFileChannel2 != null) {
          localFileChannel2.close();
        }
        if (localFileChannel1 != null) {
          localFileChannel1.close();
        }
      }
    }
    catch (Exception localException) {
      // Catches failures outside the inner IOException handler, such as a destination with no
      // parent folder or a failing close(); a close failure turns even a finished copy into false.
      TLogger.e(TAG, localException.toString());
      return false;
    }
  }
}
