#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, makes R for the app and every AAR with one aapt call,
# and brings cordova.js (npm package cordova-android) into target/assets/www.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/assets/www
res_args=()
pkgs="com.calneno.common:com.calneno.album:org.apache.cordova.ex"
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
if [ ! -f $T/assets/www/cordova.js ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack --silent cordova-android@10.1.1 >/dev/null && tar xzf cordova-android-10.1.1.tgz package/templates/project/assets/www/cordova.js)
  cp "$tmp/package/templates/project/assets/www/cordova.js" $T/assets/www/cordova.js
  rm -rf "$tmp"
fi
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -F $T/resources.ap_
