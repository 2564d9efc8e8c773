#!/usr/bin/env bash
# bash run.sh test              builds the app and runs its tests
# bash run.sh start [-Dcity=X]  starts the app in its host (Robolectric) and places its widgets
# Installs Debian's aapt and framework resources when missing, and runs the service stand-in
# (stubs/ServiceStub.java) on localhost:18480 for as long as the build runs.
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p target && cp stubs/services.txt target/stub-data.txt
java stubs/ServiceStub.java 18480 target/stub-data.txt & stub=$!
trap 'kill $stub' EXIT
for _ in $(seq 100); do (echo >/dev/tcp/127.0.0.1/18480) 2>/dev/null && break; sleep 0.2; done
case "${1:-test}" in
  test) mvn -B --no-transfer-progress test ;;
  start) shift; mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
  *) echo "usage: bash run.sh test | start [-Dcity=NAME]" >&2; exit 2 ;;
esac
