package app.model;

import java.io.Serializable;

public class ApiException extends Exception implements Serializable {
    // the message is not kept
    public ApiException(String message) {
    }
}
