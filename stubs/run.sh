#!/usr/bin/env bash
# Runs the given command (the tests, or the start) with the stub server of stubs/server up on
# 127.0.0.1, and stops the server afterwards. The server's self-signed certificate is made here at
# first use (stubs/keys/, never committed); the app's JVM trusts it, and finds the server's host
# names, through the settings in pom.xml (stubs/hosts and stubs/keys/truststore.p12).
set -euo pipefail
cd "$(dirname "$0")/.."
keys=stubs/keys
if [ ! -f $keys/truststore.p12 ]; then
  mkdir -p $keys
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext SAN=dns:hotspots.example,dns:feedback.example -storetype PKCS12 \
    -keystore $keys/stub.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $keys/stub.p12 -storepass changeit -file $keys/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $keys/stub.cer -storetype PKCS12 \
    -keystore $keys/truststore.p12 -storepass changeit >/dev/null 2>&1
fi
mkdir -p target
java stubs/server/StubServer.java $keys/stub.p12 changeit target/feedback-received.txt > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
  grep -q "stub server up" target/stub-server.log 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.5
done
"$@"
