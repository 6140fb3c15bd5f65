/*
 * Contract for running a Power BI query request synchronously and returning the wrapped outcome.
 */
package ixlalix.backagrota.logic.method.service;

import ixlalix.backagrota.logic.method.model.PowerBIQueryRequest;
import ixlalix.backagrota.logic.method.model.PowerBIQueryResponse;

public interface PowerBIService {
    PowerBIQueryResponse executeQuery(PowerBIQueryRequest request);
}
