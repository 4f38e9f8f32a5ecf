#!/bin/sh
# Brings up the stand-ins for the program's outside services on this machine (run as root):
# - the desktop open recorder as default browser / file application (stubs/desktop),
# - CUPS with its PDF printer as the default printer (pages land in ~/PDF),
# - vendor.example pointed at 127.0.0.1 and the update-check stand-in (stubs/vercheck) on port 15963.
set -e
here=$(cd "$(dirname "$0")" && pwd)
sh "$here/desktop/install.sh"
pgrep -x cupsd >/dev/null || cupsd
for i in 1 2 3 4 5; do lpstat -r >/dev/null 2>&1 && break; sleep 1; done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd -E 2>/dev/null
lpadmin -d PDF
grep -q ' vendor.example' /etc/hosts || echo '127.0.0.1 vendor.example www.vendor.example' >> /etc/hosts
if ! pgrep -f vercheck_server.py >/dev/null; then
  nohup python3 "$here/vercheck/vercheck_server.py" --latest "${S4S_LATEST_VERSION:-999999}" \
    --log /tmp/vercheck.log >/dev/null 2>&1 &
fi
