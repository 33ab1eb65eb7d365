#!/bin/bash
# Run by Maven in generate-sources: puts the unpacked aars' classes where javac and surefire see them,
# and links the app's resources with theirs through Debian's aapt into target/resources.ap_ and their R classes.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
for a in aar/*.aar test-aar/*.aar; do mkdir -p ${a%.aar} && (cd ${a%.aar} && jar xf ../../$a); done
for d in aar/*/; do (cd classes && jar xf ../$d/classes.jar); done
for d in test-aar/*/; do (cd test-classes && jar xf ../$d/classes.jar); done
# aapt 1 does not read <id name="x"/>
sed -i 's|<id name=\("[^"]*"\)/>|<item name=\1 type="id"/>|g' aar/*/res/values/values.xml
res=() packages=
for d in aar/*/; do
    [ -d $d/res ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -A ../src/main/assets -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages ${packages#:}
# the committed R.java and Manifest.java stand for the app's own
rm -rf generated-sources/r/com/welvidor
