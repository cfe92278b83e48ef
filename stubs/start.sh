#!/usr/bin/env bash
# The start: runs the app in its host (Robolectric) against the panel and VPN server stand-ins on this machine.
# Usage: bash stubs/start.sh NAME PASSWORD [PANEL_PORT]
set -eu
cd "$(dirname "$0")/.."
port=${3:-18080}
mvn -q test-compile
java -cp target/test-classes stubs.VpnServerStub stubs/servers.json & servers=$!
java -cp target/test-classes stubs.PanelStub "$port" stubs/servers.json & panel=$!
trap 'kill $servers $panel' EXIT
mvn -q surefire:test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Dtelnelix.panel="http://127.0.0.1:$port" -Dstart.user="${1:-}" -Dstart.pass="${2:-}"
