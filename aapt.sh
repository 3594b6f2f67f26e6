#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar/<scope>.
# Maven puts no AAR on a class path: their classes are unpacked into target/classes (test scope:
# target/test-classes), and their resources are compiled with the app's by Debian's aapt into
# target/resources.ap_ and the R classes of target/generated-sources/r.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aar/*/*.aar; do
  d=${aar%.aar}
  python3 -m zipfile -e "$aar" "$d"
  case $aar in $t/aar/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  python3 -m zipfile -e "$d/classes.jar" $out
  [ $out = $t/classes ] || continue
  # aapt rejects the short <id name="x"/>
  [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$d/res/values/values.xml"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's committed R.java stays, numbers included.
rm -r $t/generated-sources/r/com/cysavio/camara/mafra
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cysavio.camara.mafra
EOT
