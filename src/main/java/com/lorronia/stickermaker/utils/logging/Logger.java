package com.lorronia.stickermaker.utils.logging;

// Logging is switched off: every method here does nothing.
public class Logger {

    public static void logWarning(String error, String msg){
    }

    public static void logMessage(String info, String message) {
    }

    /**
     * Accepts any object, null included; nothing is read from it.
     */
    public static void logObject(String info, Object message){
    }
}
