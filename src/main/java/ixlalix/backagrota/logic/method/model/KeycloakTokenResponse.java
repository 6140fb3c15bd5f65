/*
 * Jackson target for a Keycloak token response with snake_case names. expiresIn is a primitive
 * long, so a missing expires_in reads as 0.
 */
package ixlalix.backagrota.logic.method.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class KeycloakTokenResponse {
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("expires_in")
    private long expiresIn;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("token_type")
    private String tokenType;
}
