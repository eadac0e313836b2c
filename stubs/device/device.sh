# Part of the stand-in for the rooted Android device (sourced by its commands in bin/, not run): finds the run's
# device folder (DEVICE_ROOT, default the project's target/device) and logs the command and its arguments.
DEVICE_ROOT=${DEVICE_ROOT:-$(cd "$(dirname "$0")/../../.." && pwd)/target/device}
export DEVICE_ROOT
mkdir -p "$DEVICE_ROOT"
echo "${0##*/}${*:+ $*}" >> "$DEVICE_ROOT/commands.log"
