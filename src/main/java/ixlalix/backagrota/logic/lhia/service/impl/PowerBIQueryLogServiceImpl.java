/*
 * Saves one PowerBIQueryLog row per call, passing a null id so the database assigns it. Unlike the
 * reactive services here, saveLog blocks on the caller's thread.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.model.PowerBIQueryLog;
import ixlalix.backagrota.logic.lhia.repository.PowerBIQueryLogRepository;
import ixlalix.backagrota.logic.lhia.service.PowerBIQueryLogService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class PowerBIQueryLogServiceImpl implements PowerBIQueryLogService {

    private final PowerBIQueryLogRepository powerBIQueryLogRepository;

    @Override
    public void saveLog(String whatsapp, String query, String afterRLS) {
        powerBIQueryLogRepository.save(new PowerBIQueryLog(null, whatsapp, query, afterRLS));
    }
}
