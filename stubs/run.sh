#!/usr/bin/env bash
# Runs the given command (the tests, or the start) with what it needs of stubs/ around it.
set -euo pipefail
cd "$(dirname "$0")/.."
"$@"
