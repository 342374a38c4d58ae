#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (their classes into target/classes, or target/test-classes for test-only ones), then makes R and
# target/resources.ap_ from the app's and the libraries' resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
x=$t/aar-unpacked
rm -rf "$x"
mkdir -p "$x" $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    n=$(basename "$aar" .aar)
    out=$t/classes
    if [[ $aar == */test/* ]]; then
        [ -e "$t/aar/main/$n.aar" ] && continue
        out=$t/test-classes
    fi
    unzip -qo "$aar" -d "$x/$n"
    for jar in "$x/$n"/classes.jar "$x/$n"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $out = $t/classes ] && [ -d "$x/$n/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/> in values files.
        find "$x/$n/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$x/$n/res")
        if [ -s "$x/$n/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$n/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done
# copy-dependencies never deletes old copies: clear them so a version change leaves no stale AAR.
rm -rf $t/aar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
