#!/usr/bin/env bash
# Runs the command it is given (the tests, or the start) with the API stand-in up. It makes, in
# target/api, a self-signed certificate for the API host, a trust store holding it and a hosts file
# that points the host at 127.0.0.1 (the test JVM reads both, see pom.xml), serves
# stubs/api_server.py on 127.0.0.1:443 with its log in target/api/api.log, and stops it after.
set -euo pipefail
cd "$(dirname "$0")/.."
host=api.pgportal.gov.in
dir=target/api
rm -rf "$dir"
mkdir -p "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj "/CN=$host" -addext "subjectAltName=DNS:$host" \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias api -file "$dir/cert.pem" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
printf '127.0.0.1 localhost\n127.0.0.1 %s\n' "$host" > "$dir/hosts"

python3 stubs/api_server.py "$dir/cert.pem" "$dir/key.pem" > "$dir/api.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
until grep -q '^serving' "$dir/api.log"; do
    kill -0 $server 2>/dev/null || { cat "$dir/api.log"; exit 1; }
    sleep 0.1
done
"$@"
