package ixlalix.backagrota.logic.method.model;

import lombok.Data;

/**
 * Username and password pair bound from a login request.
 */
@Data
public class LoginRequest {
    private String username;
    private String password;
}
