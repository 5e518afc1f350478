#!/usr/bin/env bash
# Starts the stand-in (two devices and the cloud server) and the app under Robolectric, and prints
# the device screen once the probes have settled. Dependencies are fetched online first; the start
# then runs offline in a private network namespace that holds only loopback, as scripts/test.sh.
# Needs root (unshare).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
exec unshare -n sh -c 'ip link set lo up && ip link set lo multicast on &&
  ip route add 224.0.0.0/4 dev lo src 127.0.0.1 &&
  mvn -o -q -B test -Dtest=StartApp -DtrimStackTrace=true' sh
