/*
 * Logs a whatsapp, query and afterRLS text, returning nothing.
 */
package ixlalix.backagrota.logic.lhia.service;

public interface PowerBIQueryLogService {
    void saveLog(String whatsapp, String query, String afterRLS);
}
