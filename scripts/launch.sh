#!/usr/bin/env bash
# Launches the app under Robolectric from the manifest's launcher entry, follows the activities it
# starts until it settles, and prints the screen it ends on. Start the services first
# (scripts/start-services.sh PLATFORM).
cd "$(dirname "$0")/.." && mvn -q -B test -Dtest=LaunchTest -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
  | sed -n '/^activity: /,/^\(Tests run\|\[\)/p' | grep -v '^\(Tests run\|\[\)'
