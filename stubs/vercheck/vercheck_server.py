#!/usr/bin/env python3
"""Stand-in for the vendor's update-check server (not the real service).

Answers GET /vercheck?... with "RESULT: <n>", n being the latest version number it was started with,
and records each query it gets (one line a request) in the file given by --log.
Usage: vercheck_server.py --latest 151 [--port 15963] [--bind 127.0.0.1] [--log FILE]
The program asks http://vendor.example:15963/vercheck: point vendor.example at 127.0.0.1 in /etc/hosts.
"""
import argparse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ap = argparse.ArgumentParser()
ap.add_argument('--latest', type=int, required=True)
ap.add_argument('--port', type=int, default=15963)
ap.add_argument('--bind', default='127.0.0.1')
ap.add_argument('--log', default='')
args = ap.parse_args()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if args.log:
            with open(args.log, 'a', encoding='utf-8') as f:
                f.write(self.path + '\n')
        if not self.path.startswith('/vercheck'):
            self.send_error(404)
            return
        body = ('RESULT: %d' % args.latest).encode('ascii')
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *a):
        pass


ThreadingHTTPServer((args.bind, args.port), Handler).serve_forever()
