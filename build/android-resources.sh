#!/usr/bin/env bash
# Does what Android's build does before javac, for Maven: run from the project's root by the
# pom's exec step, with the path of Debian's framework-res.apk as its one argument.
#  - aapt makes R.java for the app and, with --extra-packages, for every library whose AAR has
#    a non-empty R.txt, from src/main/res plus each AAR's res/, and the resource package that
#    Robolectric loads through com/android/tools/test_config.properties;
#  - the classes of each AAR (copied by maven-dependency-plugin) go into target/classes,
#    as into an APK, and those of test-only AARs into target/test-classes.
set -euo pipefail
framework_res=$1
target=$PWD/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools" "$target/test-classes"

unpack() {
  rm -rf "${1%.aar}" && unzip -qo "$1" -d "${1%.aar}"
}

res_args=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
  unpack "$file"
  aar=${file%.aar}
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
done
for file in "$target"/test-aars/*.aar; do
  [ -e "$target/aars/${file##*/}" ] && continue
  unpack "$file"
  aar=${file%.aar}
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework_res" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=pl.calbevel.zivera
PROPS
