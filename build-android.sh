#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks every AAR that dependency:copy-dependencies put
# in $1, puts their classes in target/classes, and has aapt make R and target/resources.ap_.
set -euo pipefail
aars=$1 framework=$2
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
