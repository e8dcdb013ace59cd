#!/usr/bin/env bash
# Packages src/main/res with PullToRefresh's res into a resources apk, writes PullToRefresh's R
# (the app's own R.java is committed), and the test_config.properties that Robolectric reads.
set -euo pipefail
out=$1 ptr=$2 gen=$3
rm -rf "$ptr" && mkdir -p "$ptr" && (cd "$ptr" && unzip -qo "$out/pulltorefresh.apklib")
python3 "$(dirname "$0")/gen-public.py" "$ptr/res"
# Robolectric's androidx.test aars: their classes.jar goes on the test classpath (surefire).
for aar in "$out"/aar/*.aar; do unzip -p "$aar" classes.jar > "${aar%-*.aar}.jar"; done
base=$(cd "$(dirname "$0")/.." && pwd)
tmp=$out/aapt-gen
rm -rf "$tmp" "$gen" && mkdir -p "$tmp" "$gen" "$out/test-config/com/android/tools"
aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$ptr/res" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.handmark.pulltorefresh.library \
  -F "$out/resources.ap_" -J "$tmp"
mkdir -p "$gen/com/handmark/pulltorefresh/library"
cp "$tmp/R.java" "$gen/com/handmark/pulltorefresh/library/"
cat > "$out/test-config/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.selverel.app.aeon
EOT
