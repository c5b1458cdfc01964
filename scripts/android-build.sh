#!/usr/bin/env bash
# Maven has no Android plugin here: this puts every AAR's classes into target/classes, makes R
# and the resources apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/classes $t/aar $t/r
mkdir -p $t/classes $t/aar $t/r
res=() packages=()
for aar in $(tr ':' ' ' < $t/aar-paths.txt); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/classes; fi
  done
  [ -d "$d/res" ] || continue
  # aapt1 reads framework-res of API 29: drop newer qualifiers and attributes, old id syntax.
  rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*
  for f in "$d"/res/values*/*.xml; do
    [ -f "$f" ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e '/"android:lStar"/d' "$f"
  done
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $t/r -F $t/resources.ap_
"$JAVA_HOME/bin/javac" -nowarn -d $t/classes $(find $t/r -name R.java)
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dev.torverex.mobile
PROPS
