#!/bin/bash
# Run by Maven in generate-sources. Unpacks each AAR in target/aars, puts its classes.jar content into
# target/classes, and runs aapt over the app's res (first) and every AAR's res: R sources go to
# target/generated-sources/r, the packaged resources to target/resources.ap_. Writes Robolectric's
# com/android/tools/test_config.properties onto the test classpath.
set -e
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=(-S res)
pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
if [ -d assets ]; then assets=(-A assets); fi

aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# The app's Manifest.java is a first-commit file.
rm -f "$t/generated-sources/r/com/velvotro/landing/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/AndroidManifest.xml
android_custom_package=com.velvotro.landing
EOF
