#!/usr/bin/env bash
# Starts the app under Robolectric and writes a PNG of each screen it reaches into screens/.
# Further taps by view id name (or "back") may follow: ./start.sh tab_home ll_ps
cd "$(dirname "$0")" && mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dtaps="$*" -Dscreens="$PWD/screens"
