#!/bin/bash
# Run by Maven (generate-sources): unpack target/aars, put their classes on the classpath,
# compile res/ with aapt into R (+ sdk R2) and target/resources.ap_, and point Robolectric at them.
set -e
cd "$(dirname "$0")"
B=$PWD/target
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=(-S res)
pkgs=com.selmelia.jyt.sdk:com.selmelia.jyt.tool
for a in "$B"/aars/*.aar; do
  d=$B/aar/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$B/classes" && jar xf "$d/classes.jar")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
rm -f "$B/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
# ButterKnife's library ids: R2 is a copy of the sdk R
r=$B/generated-sources/r/com/selmelia/jyt/sdk
sed 's/class R /class R2 /' "$r/R.java" > "$r/R2.java"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=com.selmelia.jyt.demo
EOF
