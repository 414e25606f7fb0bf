#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in module app, after module androidx-deps unpacked the AARs.
#  1. installs Debian's aapt + android-framework-res if missing (needs root/apt),
#  2. patches AAR res for aapt v1 + Android 10 framework-res, runs aapt over ../src/main/res + all AAR res
#     -> target/resources.ap_ and an R.java per AAR package (target/generated-sources/r),
#  3. checks the checked-in ../src/main/java/com/example/R.java against the resource table, drops aapt's copy,
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
cd "$(dirname "$0")"
T=target X=../androidx-deps/target/aar/x M=../src/main
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "installing aapt + android-framework-res" >&2
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
res=()
for d in $X/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 fixes: android:lStar (API 31) is unknown to the Android 10 framework-res.apk -> drop it;
  # <id name="x"/> is not understood by aapt v1 -> <item type="id" name="x"/>
  { grep -rlE 'android:lStar|<id ' "$d/res" || true; } | xargs -r sed -i -e '/<attr name="android:lStar"\/>/d' \
    -e 's/ android:lStar="[^"]*"//g' -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
  res+=(-S "$d/res")
done
extra=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $X/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M $M/AndroidManifest.xml -I "$FW" -S $M/res "${res[@]}" \
  -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$extra"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app:lStar index
sed -i 's/^\(\s*\)public static int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' \
  $(grep -rl 'ColorStateListItem_lStar = ' $T/generated-sources/r)
# the checked-in R (decimal ids) must agree with the resource table for every resource that ships
# (ids pinned by res/values/public.xml); R.java entries the app does not ship are not in aapt's table
gen=$T/generated-sources/r/com/example/R.java
ids() { awk '/ class [a-z]+ /{t=$5} / static int [A-Za-z_0-9]+ ?= ?[0-9]/{gsub(/[ ;]/,""); split($0,a,"="); sub(/publicstaticint/,"",a[1]); print t "/" a[1], a[2]}' "$1" | sort; }
join <(ids $M/java/com/example/R.java) <(ids $gen) | while read -r name want got; do
  [ "$want" = $((got)) ] || { echo "R.java mismatch: $name is $want there, $((got)) in aapt's table" >&2; exit 1; }
done
mv $gen $T/aapt-com.example-R.java.txt
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd $M && pwd)/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
PROPS
echo "prepare-android: resources.ap_ + R for $(echo "$extra" | tr : '\n' | wc -l) packages"
