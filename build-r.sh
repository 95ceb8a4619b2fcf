#!/bin/bash
# Run by the build: AAR ($2) classes onto the class path, R, and BuildConfig of build type $1.
set -e
mkdir -p target/aar target/classes && cd target
for aar in $2; do
    unzip -qo $aar -d aar/${aar##*/}
    unzip -qo aar/${aar##*/}/classes.jar -d classes
done
sed -i 's/<id /<item type="id" /; /lStar/d' aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -J aar -F res.apk -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    $(printf -- '-S %s ' aar/*/res) -I /usr/share/android-framework-res/framework-res.apk --extra-packages \
    androidx.core:androidx.activity:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
echo "package co.omise.android.threeds; public class BuildConfig { public static final String BUILD_TYPE = \"$1\"; }" \
    > aar/co/omise/android/threeds/BuildConfig.java
javac -d classes $(find aar -name '*.java')
