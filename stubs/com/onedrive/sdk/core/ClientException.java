// Stand-in for the OneDrive SDK, not the SDK: the error a request or the sign-in ends with.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
