#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: every AAR's classes.jar goes onto the class
# path (unpacked into target/classes, or target/test-classes for the test-only ones), and Debian's
# aapt makes R for the app and the libraries, and the resources apk that Robolectric loads, with
# the app's assets and the AARs' (the icon font among them) staged in one folder.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"
rm -rf "$t/assets" && cp -r src/main/assets "$t/assets"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        case "$name" in
            monitor-*|espresso-idling-resource-*) dest="$t/test-classes" ;;
            *) dest="$t/classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    fi
    if [ -d "$dir/assets" ]; then
        cp -r "$dir/assets/." "$t/assets/"
    fi
    # androidx and Play services res clash with the support library's in aapt; the app needs none
    case "$name" in
        monitor-*|espresso-*|core-1*|coordinatorlayout-*|customview-*|drawerlayout-*|fragment-1*|legacy-*|loader-*|localbroadcastmanager-*|print-*|slidingpanelayout-*|swiperefreshlayout-*|viewpager-1*|versionedparcelable-*|documentfile-*|interpolator-*|cursoradapter-*|asynclayoutinflater-*|lifecycle-*|core-runtime-*|media-1*|play-services-*|firebase-*) continue ;;
    esac
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
# The app keeps its own Manifest.java in src/main/java; aapt's copy of it would be a duplicate class.
rm -f "$t/generated-sources/r/com/lorvania/android/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.lorvania.android
PROPS
