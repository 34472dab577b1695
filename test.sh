#!/usr/bin/env bash
# Runs the tests against a throwaway MariaDB server on loopback, port 33306:
# installs Debian's mariadb-server when it is missing, starts it, creates the
# test database and user, runs `mvn -B test`, and stops the server again.
set -eu
cd "$(dirname "$0")"
PORT=33306

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

DATA=$(mktemp -d)
SOCK="$DATA/mariadb.sock"
SERVER=
stop() {
    if [ -n "$SERVER" ]; then
        kill "$SERVER" 2>/dev/null || true
        wait "$SERVER" 2>/dev/null || true
    fi
    rm -rf "$DATA"
}
trap stop EXIT

mariadb-install-db --no-defaults --user=root --datadir="$DATA/db" \
    --auth-root-authentication-method=socket >/dev/null
mariadbd --no-defaults --user=root --datadir="$DATA/db" --socket="$SOCK" \
    --bind-address=127.0.0.1 --port=$PORT --skip-name-resolve \
    --pid-file="$DATA/mariadb.pid" --log-error="$DATA/mariadb.err" &
SERVER=$!
for _ in $(seq 1 100); do
    mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
    sleep 0.3
done

mariadb --no-defaults --socket="$SOCK" -uroot <<'SQL'
CREATE DATABASE qdtest CHARACTER SET utf8mb4;
CREATE USER 'qdtest'@'127.0.0.1' IDENTIFIED BY 'qdtest';
GRANT ALL PRIVILEGES ON qdtest.* TO 'qdtest'@'127.0.0.1';
SQL

mvn -B test
