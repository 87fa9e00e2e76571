/*
 * Checked exception that carries only a message, which goes straight to Exception's constructor
 * for getMessage to return.
 */
package app.model;

import java.io.Serializable;

public class ApiException extends Exception implements Serializable {
    public ApiException(String message) {
        super(message);
    }
}
