/*
 * Lombok data holder for one includeNulls flag, false when built without arguments.
 */
package ixlalix.backagrota.logic.method.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PowerBISerializerSettings {
    private boolean includeNulls;
}
