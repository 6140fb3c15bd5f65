package ixlalix.backagrota.logic.method.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds only the access_token value of a Microsoft token response, read under its snake_case name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MicrosoftTokenResponse {
    @JsonProperty("access_token")
    private String accessToken;
}
