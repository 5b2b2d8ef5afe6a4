#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# links the app's and the libraries' resources with Debian's aapt2 into target/resources.ap_,
# writes R for the app, com.welvovel.base and every library package, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=$root/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/res-compiled"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/res-compiled" "$T/test-classes/com/android/tools"
packages=com.welvovel.base
overlays=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/aar-classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
    overlays+=(-R "$T/res-compiled/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --extra-packages "$packages" --java "$T/generated-sources/r" -o "$T/resources.ap_" \
  "${overlays[@]}" -R "$T/res-compiled/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welvovel.main
PROPS
