/*
 * Writes uploaded bytes to local disk at storageDir/folder/originalFileName on the boundedElastic
 * scheduler and returns the file's absolute path as a URI.
 */
package ixlalix.backagrota.logic.lhia.service.impl;

import ixlalix.backagrota.logic.lhia.service.FileStorageService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
public class FileStorageServiceImpl implements FileStorageService {

    @Value("${file.storage.dir}")
    private String storageDir;

    @Override
    public Mono<String> uploadFile(byte[] data, String originalFileName, String contentType, String folder) {
        return Mono.fromCallable(() -> {
            Path target = Paths.get(storageDir, folder, originalFileName);
            // Missing parent folders are created, and Files.write replaces any existing file with
            // the same name.
            Files.createDirectories(target.getParent());
            Files.write(target, data);
            return target.toAbsolutePath().toUri().toString();
        }).subscribeOn(Schedulers.boundedElastic());
    }
}
