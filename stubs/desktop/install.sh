#!/bin/sh
# Registers the open recorder (a stand-in, see s4s-open-recorder) as this machine's default handler
# for web links, folders and the file types the program hands to the desktop.
set -e
here=$(cd "$(dirname "$0")" && pwd)
install -m 755 "$here/s4s-open-recorder" /usr/local/bin/s4s-open-recorder
mkdir -p "$HOME/.local/share/applications"
cp "$here/s4s-open-recorder.desktop" "$HOME/.local/share/applications/"
update-desktop-database "$HOME/.local/share/applications" 2>/dev/null || true
for t in $(sed -n 's/^MimeType=//p' "$here/s4s-open-recorder.desktop" | tr ';' ' '); do
  xdg-mime default s4s-open-recorder.desktop "$t"
done
