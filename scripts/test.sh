#!/usr/bin/env bash
# Builds the app and runs all tests. Dependencies are fetched online first; the tests then run
# offline in a private network namespace that holds only loopback (with a multicast route on it),
# so no probe broadcast or smart-config multicast can leave this machine. Needs root (unshare).
# Extra arguments go to Maven, e.g. scripts/test.sh -Dtest=DeviceListTest
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
exec unshare -n sh -c 'ip link set lo up && ip link set lo multicast on &&
  ip route add 224.0.0.0/4 dev lo src 127.0.0.1 && mvn -o -B test "$@"' sh "$@"
