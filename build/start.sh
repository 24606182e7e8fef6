#!/bin/bash
# The start command: builds if needed, starts the backend stand-in, opens the launcher activity
# under Robolectric, prints its views and saves target/start/screen.png.
set -e
cd "$(dirname "$0")/.."
bash build/aars.sh
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
