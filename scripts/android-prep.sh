#!/usr/bin/env bash
# The Android build steps Maven lacks; pom.xml runs this in generate-sources, from the project root.
# 1. Unpack each AAR that maven-dependency-plugin copied to target/aars/{main,test}: its classes.jar and
#    libs/*.jar go into target/classes (AARs that only tests use into target/test-classes).
# 2. aapt: R.java (final ids) for com.norvotor and for the package of every AAR with resources, and
#    target/resources.ap_ (manifest + app and library resources) for Robolectric's binary resources.
# 3. target/test-classes/com/android/tools/test_config.properties: where Robolectric finds them.
set -euo pipefail
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target; U=$T/aar; GEN=$T/generated-sources/r
rm -rf "$T/r-new"; mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/r-new"

unpack() { # $1 = aar, $2 = classes dir
    local d=$U/$(basename "$1" .aar)
    if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
shopt -s nullglob
RES=(); PKGS=()
for a in "$T"/aars/main/*.aar; do
    unpack "$a" "$T/classes"
    d=$U/$(basename "$a" .aar)
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for a in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/r-new" -F "$T/resources.ap_"
# replace only the R.java files that changed, so that an unchanged tree is not recompiled
(cd "$T/r-new" && find . -name R.java) | while read -r f; do
    cmp -s "$T/r-new/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$T/r-new/$f" "$GEN/$f"; }
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.norvotor
PROPS
