#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class path (androidx.test's monitor, as a jar, on the
# test class path only) and links the app's and the AARs' resources with Debian's aapt, which writes R for the app
# and for every AAR package but androidx.cardview, whose R is in src/main/java.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
unzip -qo -p "$target"/test-aars/monitor-*.aar classes.jar > "$target/test-aars/monitor.jar"
res=()
pkgs=()
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}/"
    if [ ! -d "$aar" ]; then unzip -qo "$file" -d "$aar"; fi
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then res+=(-S "${aar}res"); fi
    pkg=$(grep -o 'package="[^"]*"' "${aar}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
