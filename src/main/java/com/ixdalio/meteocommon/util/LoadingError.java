/*
 * Pairs a failure category with a displayable message; toString joins them as the type name, a
 * colon and the message.
 */
package com.ixdalio.meteocommon.util;

/**
 * Why a load failed, with a message that can be shown.
 */
public class LoadingError {

    public enum ErrorType {
        CAPTIVE_PORTAL, NETWORK, INTERNAL
    }

    private ErrorType type;
    private String message;

    public LoadingError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }

}
