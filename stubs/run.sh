#!/usr/bin/env bash
# Compila y arranca los stand-ins de esta carpeta en localhost:8089 (STUBS_PORT), con Jackson del classpath del proyecto.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/stubs.classpath
javac -d target/stubs -cp "$(cat target/stubs.classpath)" stubs/*.java
exec java -cp "target/stubs:$(cat target/stubs.classpath)" Stubs
