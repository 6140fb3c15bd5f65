package ixlalix.backagrota.logic.method.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Power BI query result as a status, an error text and a list of untyped result objects.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PowerBIQueryResponse {
    private String status;
    private String error;
    private List<Object> results;
}
