#!/bin/sh
# Builds and runs the tests on a clean checkout; installs Debian's aapt and framework resources when missing.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B test
