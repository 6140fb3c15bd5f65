/*
 * Reactive contract that uploads raw bytes into a named folder.
 */
package ixlalix.backagrota.logic.lhia.service;

import reactor.core.publisher.Mono;

public interface FileStorageService {
    Mono<String> uploadFile(byte[] data, String originalFileName, String contentType, String folder);
}
