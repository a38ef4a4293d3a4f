#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes) and runs Debian's aapt
# once over the app's res and every AAR's res, writing R.java for the app and each library package and
# target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
# the IM kit's own R (com.yuntongxun.eckitsdk.R, used by AQContactActivity) is made from the app's res
EXTRA_PKGS=com.yuntongxun.eckitsdk
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}"):$EXTRA_PKGS"
