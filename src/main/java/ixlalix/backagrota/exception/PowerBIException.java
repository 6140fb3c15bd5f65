/*
 * Unchecked error that carries both a message and the HTTP status to report for it.
 */
package ixlalix.backagrota.exception;

import lombok.Getter;

import org.springframework.http.HttpStatus;

@Getter
public class PowerBIException extends RuntimeException {
    private final HttpStatus status;

    public PowerBIException(String message) {
        super(message);
        // Without an explicit status, the error maps to 500.
        this.status = HttpStatus.INTERNAL_SERVER_ERROR;
    }

    public PowerBIException(String message, HttpStatus status) {
        super(message);
        this.status = status;
    }

}
