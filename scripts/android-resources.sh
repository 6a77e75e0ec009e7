#!/bin/sh
# Puts each AAR's classes on the class path, and makes R and the resource APK with Debian's aapt
# from src/main/res and the AARs' resources. Run by Maven in generate-sources: $1 is target/.
set -e
target=$1
res="$target/aar-res"
rm -rf "$res" "$target/generated-sources/r"
mkdir -p "$res" "$target/generated-sources/r" "$target/classes"
overlays=""
packages=""
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  entries=$(unzip -Z1 "$aar")
  if echo "$entries" | grep -qx classes.jar; then
    unzip -p "$aar" classes.jar > "$target/aar/classes.jar"
    unzip -qo "$target/aar/classes.jar" -d "$target/classes"
  fi
  if echo "$entries" | grep -q '^res/.*[^/]$'; then
    unzip -qo "$aar" 'res/*' -d "$res/$name"
    overlays="$overlays -S $res/$name/res"
  fi
  if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
    package=$(unzip -p "$aar" AndroidManifest.xml | tr '\n' ' ' | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    packages="$packages:$package"
  fi
done
rm -f "$target/aar/classes.jar"
# Debian's aapt is aapt 1 on API 29: resources for API 30 and up name framework resources it lacks,
# and the lower versions' resources serve instead. It does not know android:lStar, the <id> tag, a
# format given to an android: attribute, a <dimen> in per cent, or an @id that a layout declares
# further down.
find "$res" -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -r {} +
find "$res" -name '*.xml' -path '*/values*' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
  -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' \
  -e 's|<attr format="[a-z|]*" name="android:|<attr name="android:|g' \
  -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g' {} +
find "$res" -name '*.xml' -path '*/layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res $overlays \
  --extra-packages "${packages#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
# androidx.core reads a colour state list's android:lStar (API 31 and up), which this framework lacks:
# that field reads core's own lStar attribute instead.
sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  "$target/generated-sources/r/androidx/core/R.java"
