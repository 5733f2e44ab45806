#!/usr/bin/env bash
# Starts the stand-in services on localhost: PostgreSQL (port 54329, a new cluster each start),
# parse-server (http://127.0.0.1:1337/parse, app id triya) seeded from stubs/data.json, and the store
# server (http://127.0.0.1:8089). The argument picks the store's platform.
# usage: scripts/start-services.sh [KartRocket|WooCommerce|Shopify]
set -euo pipefail
platform=${1:-KartRocket}
case "$platform" in KartRocket|WooCommerce|Shopify) ;; *) echo "usage: $0 [KartRocket|WooCommerce|Shopify]" >&2; exit 2 ;; esac
root=$(cd "$(dirname "$0")/.." && pwd)
run=$root/stubs/.run
pgroot=${TMPDIR:-/tmp}/triya-pg
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

"$root/scripts/stop-services.sh"
mkdir -p "$run"
[ -d "$root/stubs/node_modules" ] || (cd "$root/stubs" && npm ci --no-audit --no-fund)

rm -rf "$pgroot" && mkdir -p "$pgroot"
[ "$(id -u)" = 0 ] && chown postgres "$pgroot"
cd "$pgroot"
as_postgres "$pgbin/initdb" -D "$pgroot/data" -U postgres -A trust > "$run/initdb.log"
as_postgres "$pgbin/pg_ctl" -D "$pgroot/data" -l "$pgroot/postgres.log" -w \
  -o "-c listen_addresses=127.0.0.1 -p 54329 -k $pgroot" start > /dev/null
as_postgres "$pgbin/createdb" -h 127.0.0.1 -p 54329 -U postgres triya
ln -sf "$pgroot/postgres.log" "$run/postgres.log"

cd "$root/stubs"
nohup node node_modules/parse-server/bin/parse-server --appId triya --clientKey triya-client-key \
  --masterKey triya-master-key --databaseURI postgres://postgres@127.0.0.1:54329/triya \
  --host 127.0.0.1 --port 1337 --mountPath /parse --serverURL http://127.0.0.1:1337/parse \
  > "$run/parse-server.log" 2>&1 &
echo $! > "$run/parse-server.pid"
nohup node store-server.js > "$run/store-server.log" 2>&1 &
echo $! > "$run/store-server.pid"

node seed.js "$platform" || { tail -20 "$run/parse-server.log" >&2; exit 1; }
store_up() { kill -0 "$(cat "$run/store-server.pid")" 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null; }
for i in $(seq 40); do store_up && break; sleep 0.25; done
store_up || { cat "$run/store-server.log" >&2; exit 1; }
echo "services up for $platform: parse-server http://127.0.0.1:1337/parse, store http://127.0.0.1:8089"
