/*
 * A java.util.logging logger that writes every level to its own file handler, formatted by
 * LogFormatter, when ExtendedApplication.fileLogEnabled is set. It does not use parent handlers in
 * that case. One shared instance, aGlobal, receives all messages from reportError and logInfo, and
 * the last error text is kept for later reading.
 */
package hk.com.lanberel.logging;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.UiHelper;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppLogger extends Logger {
    /**
     * Built during class initialisation, so whether a file handler is attached depends on
     * fileLogEnabled as it stands when AppLogger is first used.
     */
    public static final AppLogger aGlobal = new AppLogger("lanberel_global", null);

    static String lastLoggingMessage;

    public AppLogger(String l_name, String resourceBundleName) {
        super(l_name, resourceBundleName);

        if (ExtendedApplication.fileLogEnabled) {
            try {
                // Turned off first so that, with file logging on, records go only to this logger's
                // own handler and not also to the console.
                this.setUseParentHandlers(false);
                LogFormatter formatter = new LogFormatter();
                FileHandler handler;
                try {
                    String debugInfo = "CreateLogger at Path : " + UiHelper.getFileDirPathName();
                    // Appends to message.log in the UiHelper directory rather than truncating it.
                    // If that fails, the no-argument FileHandler falls back to the pattern
                    // configured in the LogManager.
                    handler = new FileHandler(UiHelper.getFileDirPathName() + "/message.log", true);
                } catch (Exception e) {

                    e.printStackTrace();

                    try {
                        handler = new FileHandler();
                    } catch (IOException e1) {
                        handler = null;
                        e1.printStackTrace();
                    }
                }

                handler.setLevel(Level.ALL);

                handler.setFormatter(formatter);
                this.addHandler(handler);
            } catch (Throwable ex) {
                // Any failure while setting up the handler ends here, including when both handlers
                // could not be created, so construction never throws.
                ex.printStackTrace();
            }
        }
    }

    public static AppLogger getAGlobal() {
        return aGlobal;
    }

    public static String getLastLoggingMessage() {
        return lastLoggingMessage;
    }

    /**
     * Records the message for getLastLoggingMessage and logs it at SEVERE through aGlobal,
     * whichever instance is called. It logs even when file logging is off.
     */
    public void reportError(String message) {
        lastLoggingMessage = message;
        getAGlobal().log(Level.SEVERE, message);
    }

    /**
     * Logs at INFO through aGlobal, and only when file logging is enabled.
     */
    public void logInfo(String message) {
        if (ExtendedApplication.fileLogEnabled)
            getAGlobal().log(Level.INFO, message);
    }
}
