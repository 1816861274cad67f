#!/usr/bin/env bash
# Stand-in for BigQuery: builds it, makes its TLS certificate and trust store with keytool and runs it
# in the foreground. stubs/hosts points Google's host names at 127.0.0.1 for the driver's JVM.
# Usage: bash stubs/start.sh [config] [data.sql]   (defaults: stubs/standin.properties, stubs/data.sql)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
config=$(realpath "${1:-$here/standin.properties}")
data=$(realpath "${2:-$here/data.sql}")
cd "$here"
mvn -q -B package
if [ ! -f target/standin.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 365 -dname CN=www.googleapis.com \
    -ext SAN=dns:www.googleapis.com,dns:accounts.google.com,dns:localhost,ip:127.0.0.1 \
    -keystore target/standin.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -rfc -alias standin -keystore target/standin.p12 -storepass changeit -file target/standin.crt
  keytool -importcert -noprompt -alias standin -file target/standin.crt \
    -keystore target/truststore.p12 -storetype PKCS12 -storepass changeit
fi
exec java -jar target/bigquery-standin-1.0.jar "$config" "$data"
