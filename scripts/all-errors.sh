#!/bin/bash
# Compiles every source under src/main/java, ignoring build-excludes.txt, and prints the
# compile errors that remain (Kotlin's first; javac's once Kotlin compiles).
# The whole log is kept in target/all-errors.log.
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q compile -Dbuild.excludes=.ci/no-excludes.txt > target/all-errors.log 2>&1
grep -E '(ERROR|error:)' target/all-errors.log | grep -vE 'Help 1|Re-run Maven|To see the full|For more information|^\S*ERROR\S* *$'
echo "files with errors: $(grep -oE 'filtered-src/[^ :]+\.(kt|java)' target/all-errors.log | sort -u | wc -l)"
