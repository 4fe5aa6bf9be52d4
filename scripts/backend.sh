#!/bin/bash
# Starts the backend stand-in (stubs/backend, compiled with the app) on 127.0.0.1 and a free
# port, and prints its URL; an optional first argument fixes the port. Point the app at the URL
# through developer mode's custom API URL.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q compile
mvn -q dependency:build-classpath -Dmdep.outputFile=target/backend.classpath >/dev/null
exec java -cp "target/classes:$(cat target/backend.classpath)" backend.BackendServer "$@"
