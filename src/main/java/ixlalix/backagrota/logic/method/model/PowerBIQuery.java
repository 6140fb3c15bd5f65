/*
 * Lombok data holder carrying one query text, buildable with or without it.
 */
package ixlalix.backagrota.logic.method.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PowerBIQuery {
    private String query;
}
