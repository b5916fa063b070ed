#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class path, res/ for aapt) and makes R with
# Debian's aapt. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "aapt or $FRAMEWORK missing: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi

T=$(pwd)/target
res_args=()
packages=()
for kind in main test; do
    classes=$T/classes
    [ "$kind" = test ] && classes=$T/test-classes
    mkdir -p "$classes"
    for aar in "$T"/aars/$kind/*.aar; do
        [ -f "$aar" ] || continue
        dir=$T/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar"); fi
        done
        rm -rf "$classes/META-INF"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
