#!/bin/bash
# Run by pom.xml: unpacks the AARs that the build copied into target/aar-main and target/aar-test,
# puts their classes on the main and test class paths, and runs Debian's aapt over the app's and
# the libraries' resources, giving target/app.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/aapt
rm -rf target/aar-x "$gen"
mkdir -p target/aar-x "$gen" target/classes target/test-classes/com/android/tools
res=()
pkgs=()
for kind in main test; do
  out=target/classes
  [ "$kind" = test ] && out=target/test-classes
  for aar in target/aar-"$kind"/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # META-INF/*.kotlin_module must stay: Kotlin finds top-level functions through them.
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 knows Android 10's attributes only, and no <id> element.
      find "$dir/res" -path '*/values*' -name '*.xml' \
        -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$dir/res")
    fi
    if [ "$kind" = main ] && [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
# dataExtractionRules is API 31, unknown to the framework-res.apk (Android 10) that aapt 1 links to.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M target/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/app.ap_ -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java in src/main/java stays the only one; res/values/public.xml keeps its ids.
rm "$gen"/com/renbezo/app/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renbezo.app
EOF
