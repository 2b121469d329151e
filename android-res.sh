#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR and apklib libraries that
# maven-dependency-plugin copied to target/android-libs, puts their classes into target/classes,
# and has aapt make R for the app and every library package, and the resource package that
# Robolectric reads. $1: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
target=target
unpacked=$target/android-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

resources=(-S src/main/res)
packages=()
n=0
while IFS= read -r lib; do
    n=$((n + 1))
    case "$lib" in
        *.apklib) dir=$unpacked/pulltorefresh ;;
        *) dir=$unpacked/$n-$(basename "$lib" .aar) ;;
    esac
    unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$target/android-libs" -name '*.aar' -o -name '*.apklib' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${resources[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.apk"
