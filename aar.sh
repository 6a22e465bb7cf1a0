# Unpacks the AARs into target/classes; builds their R classes and resource apk.
set -e
cd target; mkdir -p gen
S= P=
for a in deps/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --non-constant-id --auto-add-overlay -J gen -F utilsktx.apk -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $S --extra-packages ${P#:}
javac -d classes $(find gen -name R.java)
