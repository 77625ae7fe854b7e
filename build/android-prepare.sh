#!/usr/bin/env bash
# Takes the Android libraries (AARs) in and generates R: run by Maven in generate-sources.
# Each AAR's classes.jar and libs/*.jar go into target/classes (so they are on every class path),
# its res is merged by Debian's aapt, which writes R (package cn.daltara.office and each AAR's package)
# and target/app.ap_, the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -f "$target/classes/META-INF/MANIFEST.MF"

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${extra[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/app.ap_"

echo "android_resource_apk=$(pwd)/$target/app.ap_" > "$target/classes/com/android/tools/test_config.properties"
