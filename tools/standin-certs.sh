#!/usr/bin/env bash
# TLS material and host names for the stand-in of the remote servers (stubs/backend/StandIn.java).
# Usage: standin-certs.sh <outdir>. Writes, with the JDK's keytool:
#   server.p12      self-signed certificate for every host the app calls (and localhost, 127.0.0.1), password "standin"
#                   -> StandIn: -Dstandin.keystore=<outdir>/server.p12
#   standin.crt     the certificate, PEM (e.g. curl --cacert)
#   truststore.p12  that certificate as the only trusted one, password "standin"
#                   -> app JVM: -Djavax.net.ssl.trustStore=<outdir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin
#   hosts           "127.0.0.1 <every host>" -> app JVM: -Djdk.net.hosts.file=<outdir>/hosts
# Leaves existing files alone while the host list is unchanged.
set -euo pipefail
out=${1:?usage: standin-certs.sh <outdir>}
pass=standin
hosts="localhost global.api.service.example us.api.iheart.com ca.api.iheart.com mx.api.iheart.com au.api.iheart.com
 nz.api.iheart.com webapi.content.example cards.example cards.service.example api2.metadata.example lt110.tritondigital.com
 images.example img.example images.media-catalog.example i.iheart.com"
line="127.0.0.1 $(echo $hosts)"
mkdir -p "$out"
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && [ "$(cat "$out/hosts" 2>/dev/null)" = "$line" ]; then
  exit 0
fi
rm -f "$out/server.p12" "$out/truststore.p12" "$out/standin.crt"
san="$(printf 'dns:%s,' $hosts)ip:127.0.0.1"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass" 2>/dev/null
keytool -exportcert -rfc -alias standin -keystore "$out/server.p12" -storepass "$pass" -file "$out/standin.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -storetype PKCS12 \
  -keystore "$out/truststore.p12" -storepass "$pass" 2>/dev/null
echo "$line" > "$out/hosts"
