#!/bin/bash
# Fetches the AARs the app uses and unpacks each into target/aar/<artifactId>/ (classes.jar on the
# class paths, res/ to aapt). Maven resolves no AAR onto a class path, so this runs before it.
set -e
cd "$(dirname "$0")/.."
if [ ! -f target/aar/.done ] || [ pom.xml -nt target/aar/.done ]; then
  mvn -q -B dependency:copy@copy-aars
  rm -rf target/aar && mkdir -p target/aar
  for f in target/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "target/aar/$n" && unzip -q -o "$f" -d "target/aar/$n"
    [ -f "target/aar/$n/classes.jar" ] || (cd "target/aar/$n" && zip -q classes.jar AndroidManifest.xml)
  done
  touch target/aar/.done
fi
