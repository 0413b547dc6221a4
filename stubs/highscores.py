#!/usr/bin/env python3
"""Stand-in for the game's online high-score server (the real one is a game's server and is not
rebuilt here). It answers the request MainMenu.fetchHighScores sends, ?score=..&user_id=..&name=..
&platform=..&model=.., with the lines that method reads:

    rank=<the player's rank>
    name=<first>,score=<its score>
    name=<second>,score=<its score>
    name=<third>,score=<its score>

It keeps, while it runs, the best score each user_id has sent, under the name sent last.
Usage: python3 stubs/highscores.py [port]   (default 8000, on 127.0.0.1)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

best = {}  # user_id -> [name, best score]


def answer(query):
    user = query.get("user_id", ["?"])[0]
    name = query.get("name", ["?"])[0]
    score = int(query.get("score", ["0"])[0])
    entry = best.setdefault(user, [name, score])
    entry[0] = name
    entry[1] = max(entry[1], score)
    ranked = sorted(best.values(), key=lambda e: -e[1])
    rank = 1 + sum(1 for e in ranked if e[1] > entry[1])
    lines = ["rank=%d" % rank]
    for i in range(3):
        top = ranked[i] if i < len(ranked) else ["-", 0]
        lines.append("name=%s,score=%d" % (top[0], top[1]))
    return "".join(line + "\n" for line in lines)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = answer(parse_qs(urlparse(self.path).query)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("high-score stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
