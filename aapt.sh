#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res to aapt,
# which makes R for the app and each library (cardview keeps its own R.java) and the resource apk
# that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd target
mkdir -p classes generated-sources/r
res="" packages=""
for aar in aar/*.aar; do
  dir=${aar%.aar}
  mkdir -p $dir && (cd $dir && jar xf ../$(basename $aar))
  [ -f $dir/classes.jar ] && (cd classes && jar xf ../$dir/classes.jar && rm -rf META-INF)
  if [ -d $dir/res ]; then
    res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
    [ "$package" = androidx.cardview ] || packages="$packages:$package"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages ${packages#:} -F app.ap_
