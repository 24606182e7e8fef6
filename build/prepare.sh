#!/bin/bash
# Build step run by Maven (generate-sources): R and the resource APK with Debian's aapt, the
# Robolectric test config, and the backend stand-in's keystore.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/test-config/com/android/tools $T/stubs src/main/assets
RES=(-S src/main/res)
PKGS=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=mx.rendadex.techelkm
PROPS
if [ ! -f $T/stubs/backend.p12 ] && [ -f stubs/hosts ]; then
  SAN=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/hosts | sed 's/,$//')
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias backend -storetype PKCS12 \
    -keystore $T/stubs/backend.p12 -storepass changeit -keypass changeit -dname CN=backend -ext "SAN=$SAN" >/dev/null
fi
