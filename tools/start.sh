#!/usr/bin/env bash
# Starts the app as the TV launcher does, under Robolectric, with the backend stand-in, and sends the
# remote-control keys given as arguments (UP DOWN LEFT RIGHT ENTER BACK, or WAIT<seconds>) one at a time.
# After the start and after each key it writes a PNG of the screen into target/shots (or $SHOTS) and
# prints the texts on screen (also kept in screens.txt there).
set -euo pipefail
cd "$(dirname "$0")/.."
shots=${SHOTS:-$PWD/target/shots}
rm -rf "$shots"
mvn -B -ntp test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dkeys="$*" -Dshots="$shots"
echo "Screens in $shots"
