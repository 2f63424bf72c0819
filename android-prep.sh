#!/usr/bin/env bash
# Android build step for plain Maven, run by exec-maven-plugin in generate-sources.
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. compiles app + AAR resources with aapt against framework-res.apk (API 29) into target/resources.ap_,
#     generating R.java for the app package and for every AAR package (same ids)
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=beldedor.solutions.teva
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prep: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "android-prep: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(-S src/main/res)
pkgs=()
unpack() { # $1: folder of .aar files, $2: where their classes go
  local aar d j pkg
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aars/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
# androidx.cardview is left out: src/main/java/androidx/cardview/R.java stays the only R of that package
extra=$(printf "%s\n" "${pkgs[@]}" | grep -vx androidx.cardview | sort -u | paste -sd: -)

aapt package -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FW" \
  "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -m -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

abs=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_resource_apk=$abs/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
