#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths,
# makes R.java and target/resources.ap_ (with src/main/assets) with aapt, writes Robolectric's
# test_config.properties and builds the stand-in native library from stubs/native.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dest=$target/classes
    case "$(basename "$aar")" in androidx.test*) dest=$target/test-classes ;; esac
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
    if [ -f "$tmp/classes.jar" ]; then
        (cd "$dest" && unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
    fi
    rm -rf "$tmp"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res ${assets[@]+"${assets[@]}"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.baidu.cloudenterprise
PROPS

for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/lib$(basename "$c" .c).so" "$c"
done
