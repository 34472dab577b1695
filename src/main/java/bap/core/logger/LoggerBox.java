/*
 * Single-constant enum used as a shared logger: each constant owns a java.util.logging Logger
 * named after this enum's class plus the constant's name, and both record overloads log at SEVERE.
 */
package bap.core.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志记录器
 */
public enum LoggerBox {
    EXCEPTION_LOGGER;

    private final Logger logger = Logger.getLogger(LoggerBox.class.getName() + "." + name());

    public void record(String message) {
        logger.severe(message);
    }

    public void record(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
