#!/bin/bash
# Unpacks the support libraries' AARs (classes into target/classes), then compiles src/main/res with
# their res into target/resources.ap_ and R.java for each package.
set -e
cd "$(dirname "$0")/.."
out=target; mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=(-S src/main/res); pkgs="com.sollario.infinitypro:com.sollario.readersdk:com.sollario.subscriptionservice"
for a in $out/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $out/classes && jar xf "../../$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $out/generated-sources/r -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.sollario.mustachetest
P
