#!/usr/bin/env bash
# Stand-in for the device: starts MainActivity under Robolectric with a page name and page data, as
# MainActivity.start sends them, and lets a person use the screen from the terminal.
# Usage: bash stubs/device/start.sh [pageName] [pageDataJson]   (backend: AADV_BASE_HOST, default http://127.0.0.1:18006)
set -euo pipefail
cd "$(dirname "$0")/../.."
[ -f target/test-classpath.txt ] || mvn -q -B test-compile process-test-classes >&2
data="${2:-}"
exec java -Drobolectric.usePreinstrumentedJars=false -Daadv.baseHost="${AADV_BASE_HOST:-http://127.0.0.1:18006}" \
  -Ddevice.page="${1:-main}" -Ddevice.data="${data:-"{}"}" \
  -cp "target/classes:target/test-classes:$(cat target/test-classpath.txt)" org.junit.runner.JUnitCore device.Console
