#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied to target/aar,
# puts their classes into the build (Robolectric's own AARs into target/aar-test-classes, which is on the
# tests' class path), makes R for the app and for each AAR with resources with Debian's aapt, and writes
# the test config that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
t=$root/target
aar=$t/aar
cd "$aar"
for f in *.aar test/*.aar; do
  d=${f%.aar}
  [ -f "$d/AndroidManifest.xml" ] && [ "$d/AndroidManifest.xml" -nt "$f" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$aar/$f" && touch AndroidManifest.xml)
done
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$root/src/main/assets"
for j in */classes.jar */libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "$aar/$j"); done
for j in test/*/classes.jar; do (cd "$t/aar-test-classes" && jar xf "$aar/$j"); done
res=() pkgs=()
for r in */res; do
  [ -n "$(ls -A "$r")" ] || continue
  res+=(-S "$aar/$r")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${r%/res}/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=hk.com.lanberel.boa.trade
CONF
