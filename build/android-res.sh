#!/usr/bin/env bash
# Unpacks the support library's AARs (copied by maven-dependency-plugin into target/aars),
# puts their classes on the class path (target/classes), and runs aapt once to make R for the
# app and for every support package. Also writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
unpack() { # unpack <aar> <dir>
  local aar=$1 dir=$2
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/aar/$(basename "$aar" .aar)"
done
# androidx.test:monitor (brought by Robolectric) is an AAR too; its classes go on the test class path.
monitor=$(find "${HOME}/.m2/repository/androidx/test/monitor" -name '*.aar' 2>/dev/null | sort | tail -1 || true)
if [ -n "$monitor" ] && [ ! -d "$T/monitor" ]; then
  mkdir -p "$T/monitor" && unzip -q -o "$monitor" classes.jar -d "$T/monitor"
  unzip -q -o "$T/monitor/classes.jar" -d "$T/test-classes"
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.prideria.dssd.core
PROPS
