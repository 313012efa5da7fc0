package com.jalnolin;

import java.util.logging.Level;

public interface Logger2 {

    /**
     * Logs a message at the specified level.
     *
     * @param level the log level
     * @param message the message to log
     */
    void log(Level level, String message);

    /**
     * Logs a message with a throwable at the specified level.
     *
     * @param level the log level
     * @param message the message to log
     * @param throwable the throwable to log
     */
    void logWithThrowable(Level level, String message, Throwable throwable);

    /**
     * Factory for Logger instances
     */
    class LoggerFactory {
        /**
         * Returns the provider's logger when the provider is available, otherwise a console logger
         *
         * @return A Logger implementation
         */
        public static Logger2 create() {
            // The provider's logger wins whenever available. Otherwise each call builds a new
            // console logger.
            if (ComponentsProvider.isAvailable()) {
                return ComponentsProvider.getInstance().logger;
            }
            return new ConsoleLogger();
        }
    }

    /**
     * Console fallback logger implementation
     */
    class ConsoleLogger implements Logger2 {
        @Override
        public void log(Level level, String message) {
            // Writes "[LEVEL] message" to standard output.
            System.out.println("[" + level + "] " + message);
        }

        @Override
        public void logWithThrowable(Level level, String message, Throwable throwable) {
            System.out.println("[" + level + "] " + message);
            // The stack trace also goes to standard output, after the message. A null throwable
            // throws here.
            throwable.printStackTrace(System.out);
        }
    }
}
