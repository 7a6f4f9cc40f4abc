#!/bin/sh
# Unpacks the support library AARs into target/classes, pins resource ids to R.java, and packages res/ with aapt.
set -e
mkdir -p target/classes
jar=$(mktemp)
for a in target/aars/*.aar; do unzip -p "$a" classes.jar > "$jar"; (cd target/classes && jar xf "$jar"); done
rm -f "$jar"
python3 tools/public-ids.py src/main/java/com/prilenia/glasses/R.java src/main/res target/res-ids
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/res-ids \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
