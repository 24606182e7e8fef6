#!/bin/bash
# Builds the app (AARs, aapt, javac) and runs the tests under Robolectric.
set -e
cd "$(dirname "$0")/.."
bash build/aars.sh
mvn -B test "$@"
