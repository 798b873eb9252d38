set -e
cd target
mkdir -p gen classes/com/android/tools
res= pkgs=
for a in $(grep -o '/.*\.aar$' d); do
  n=$(basename $a)
  rm -rf $n && unzip -qo $a -d $n
  [ ! -f $n/classes.jar ] || unzip -qo $n/classes.jar -d classes
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)
  [ ! -d $n/res ] || res="$res -S $n/res"
done
# aapt v1 rejects <id name=...> and a format on android: attrs inside styleables.
find . -path './*.aar/res/*/values*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk --extra-packages ${pkgs#:}
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_resource_apk=target/app.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml\n' \
  > classes/com/android/tools/test_config.properties
