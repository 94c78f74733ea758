#!/bin/sh
# Starts the app under Robolectric, which plays the device, and prints its screen; then reads
# commands on stdin (see src/test/java/com/pelvavik/phone/AppStart.java).
# The JVM options point the host names the app names at this machine (stand-ins in stubs/).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Djdk.net.hosts.file=stubs/hosts -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8480 \
    -Djavax.net.ssl.trustStore=stubs/standin/vod.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.pelvavik.phone.AppStart "$@"
