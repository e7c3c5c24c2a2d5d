#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes and, for Kotlin, target/aar-classes (androidx.test's monitor and espresso's idling resource, test-only, to target/test-classes), and Debian's aapt makes R
# for the app and every library package, with the resource apk Robolectric reads.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aar-classes" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
    n=$(basename "$a" .aar); d="$T/aar/$n"
    unzip -qo "$a" -d "$d"
    out="$T/classes"; case "$n" in *.monitor-*|*.espresso-*) out="$T/test-classes";; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" && { [ "$out" = "$T/test-classes" ] || unzip -qo "$j" -d "$T/aar-classes"; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    -F "$T/resources.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
