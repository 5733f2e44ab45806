#!/usr/bin/env bash
# Stops what scripts/start-services.sh started: parse-server, the store server and PostgreSQL.
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
run=$root/stubs/.run
pgroot=${TMPDIR:-/tmp}/triya-pg
for name in parse-server store-server; do
  if [ -f "$run/$name.pid" ]; then
    pid=$(cat "$run/$name.pid")
    kill "$pid" 2>/dev/null
    for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$run/$name.pid"
  fi
done
if [ -f "$pgroot/data/postmaster.pid" ]; then
  pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
  cd "$pgroot"
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$pgbin/pg_ctl" -D "$pgroot/data" -m fast -w stop > /dev/null
  else "$pgbin/pg_ctl" -D "$pgroot/data" -m fast -w stop > /dev/null; fi
fi
exit 0
