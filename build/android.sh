#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpacks the classes of every AAR (target/aars, target/test-aars) into target/classes and
#     target/test-classes, first copy of a class wins, META-INF/services concatenated;
#  2. copies each AAR's res/ with the three fixes that Debian's aapt v1 needs;
#  3. runs aapt: R.java for the app and for every library package, and the resource table
#     (target/resources.ap_) that Robolectric loads through com/android/tools/test_config.properties.
#  The manifest and res/xml/searchable.xml name VideoContentProvider's authority as ${videoContentAuthority};
#  the copies given to aapt and Robolectric carry the authority that the provider's own matcher uses.
set -euo pipefail
B=$(cd "$1" && pwd)
FRAMEWORK=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X=$B/android
mkdir -p "$X" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"

unpack() { # aar-dir classes-dir stamp
    local dir=$1 out=$2 stamp=$3
    [ -f "$stamp" ] && return 0
    mkdir -p "$X/services"
    for aar in "$dir"/*.aar; do
        local name; name=$(basename "$aar" .aar)
        local d=$X/aar/$name
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -n "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
            rm -rf "$X/jar"; mkdir -p "$X/jar"
            unzip -q -o "$jar" 'META-INF/services/*' -d "$X/jar" 2>/dev/null || true
            if [ -d "$X/jar/META-INF/services" ]; then
                mkdir -p "$out/META-INF/services"
                for s in "$X/jar/META-INF/services"/*; do cat "$s" >> "$out/META-INF/services/$(basename "$s")"; echo >> "$out/META-INF/services/$(basename "$s")"; done
            fi
        done
    done
    touch "$stamp"
}
unpack "$B/aars" "$B/classes" "$X/classes.stamp"
[ -d "$B/test-aars" ] && unpack "$B/test-aars" "$B/test-classes" "$X/test-classes.stamp"

# the app's manifest and res, with the provider's authority
AUTHORITY=$(sed -n 's/.*String authority = "\([^"]*\)".*/\1/p' "$ROOT/src/main/java/com/welvetro/access/assistant/VideoContentProvider.java")
rm -rf "$X/app"; mkdir -p "$X/app"; cp -r "${APP_RES:-$ROOT/src/main/res}" "$X/app/res"
sed "s/\${videoContentAuthority}/$AUTHORITY/g" "$ROOT/src/main/AndroidManifest.xml" > "$X/app/AndroidManifest.xml"
sed -i "s/\${videoContentAuthority}/$AUTHORITY/g" "$X/app/res/xml/searchable.xml"
RES_ARGS=(-S "$X/app/res")

# library resources, fixed for aapt v1
PKGS=()
if [ ! -f "$X/res.stamp" ]; then
    rm -rf "$X/res"
    for d in "$X"/aar/*/; do
        name=$(basename "$d")
        [ -f "$d/AndroidManifest.xml" ] || continue
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            mkdir -p "$X/res"; cp -r "$d/res" "$X/res/$name"
            find "$X/res/$name" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
                s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
                s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;'
        fi
    done
    touch "$X/res.stamp"
fi
for d in "$X"/aar/*/; do
    name=$(basename "$d")
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$X/res/$name" ]; then RES_ARGS+=(-S "$X/res/$name"); fi
    if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.welvetro.access' | paste -sd: -)

# attributes newer than API 29 that the libraries use, with their real ids, as a second framework apk
if [ ! -f "$X/android-extra.apk" ] || [ "$ROOT/build/android-extra/res/values/attrs.xml" -nt "$X/android-extra.apk" ]; then
    aapt package -f -x -M "$ROOT/build/android-extra/AndroidManifest.xml" -S "$ROOT/build/android-extra/res" \
        -F "$X/android-extra.apk"
fi

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$X/app/AndroidManifest.xml" \
    -I "$FRAMEWORK" -I "$X/android-extra.apk" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA_PKGS" -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$X/app/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.welvetro.access
EOF
