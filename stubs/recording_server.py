#!/usr/bin/env python3
"""Stand-in for the recording server the session-recording SDK (com.cyvazo.sdk.smartlook) talks to.

Not the real service: a small server written from the SDK's own calls. It answers the check,
init, identify and update calls and takes the events and recording uploads, keeping what it
receives in memory and answering from it:
- a device (or a visitor id sent back) gets the same visitor id again, with the user id and
  properties of its last check;
- init with lookup=find and a known sid of that visitor continues that session, else opens one;
- events are stored per session, recording uploads (their video file too) per recording id.

GET /rec/sessions lists everything kept; GET /rec/events/?sid=<sid> lists one session's events;
GET /rec/record/?rid=<rid> gives the last video uploaded for a recording (JPEG frames one after
another).
Run: python3 stubs/recording_server.py [port]   (default 8091; the SDK's setting
smartlook.server, a system property, is http://localhost:<port>/).
"""
import json
import sys
import threading
import uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

lock = threading.Lock()
visitors = {}       # vid -> {"devices", "uid", "user_props", "identified", "updates"}
device_visitor = {}  # deviceId -> vid
sessions = {}       # sid -> {"vid": ..., "records": [rid...], "events": [...]}
recordings = {}     # rid -> {"sid": ..., "uploads": [...]}
videos = {}         # rid -> bytes of the last video file uploaded


def new_id(prefix):
    return prefix + uuid.uuid4().hex[:12]


def check(body, host):
    props = body.get("props") or {}
    device = props.get("deviceId")
    vid = body.get("vid")
    if vid not in visitors:
        vid = device_visitor.get(device) or new_id("v-")
        visitors.setdefault(vid, {"devices": [], "identified": False})
    visitor = visitors[vid]
    if device:
        device_visitor[device] = vid
        if device not in visitor["devices"]:
            visitor["devices"].append(device)
    if body.get("uid"):
        visitor["uid"] = body["uid"]
        visitor["user_props"] = body.get("user_props")
    return {
        "ok": True,
        "vid": vid,
        "recording": {"ok": True, "writerHost": host, "sensitive": False},
        "analytics": {"ok": True, "writerHost": host},
        "options": {"storeGroup": "default", "mobileFramerate": 2, "mobileBitrate": 200000,
                    "mobileTargetHeight": 720, "maxRecordDuration": 600, "mobileData": True},
        "consent": {"ip": True, "api": True, "forms": True},
    }


def init(body, query, host):
    vid = body.get("vid")
    if vid not in visitors:
        return {"ok": False}
    sid = (query.get("sid") or [""])[0]
    if query.get("lookup") != ["find"] or sessions.get(sid, {}).get("vid") != vid:
        sid = new_id("s-")
        sessions[sid] = {"vid": vid, "records": [], "events": []}
    rid = new_id("r-")
    sessions[sid]["records"].append(rid)
    recordings[rid] = {"sid": sid, "uploads": []}
    return {"ok": True, "rid": rid, "sid": sid, "playUrl": "http://%s/rec/play/%s" % (host, rid)}


def identify(body):
    vid = device_visitor.get(body.get("deviceId"))
    if vid is None:
        return {"ok": False}
    visitors[vid]["identified"] = True
    return {"ok": True}


def update(body):
    visitor = visitors.get(body.get("vid"))
    if visitor is None:
        return {"ok": False}
    visitor.setdefault("updates", []).append(body)
    return {"ok": True}


def events(body, query):
    session = sessions.get((query.get("sid") or [""])[0])
    if session is None or session["vid"] != (query.get("vid") or [""])[0]:
        return {"ok": False}
    session["events"].extend(body)
    return {"ok": True}


def record(handler, raw, query):
    recording = recordings.get((query.get("rid") or [""])[0])
    if recording is None:
        return {"ok": False}
    header = b"Content-Type: " + handler.headers["Content-Type"].encode() + b"\r\n\r\n"
    message = BytesParser(policy=HTTP).parsebytes(header + raw)
    parts = {}
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        data = part.get_payload(decode=True)
        if part.get_filename():
            parts[name] = {"filename": part.get_filename(), "size": len(data)}
            videos[query["rid"][0]] = data
        else:
            parts[name] = data.decode("utf-8")
    recording["uploads"].append({"query": {k: v[0] for k, v in query.items()}, "parts": parts})
    return {"ok": True}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        with lock:
            if url.path == "/rec/sessions":
                return self.answer(200, {"visitors": visitors, "sessions": sessions, "recordings": recordings})
            if url.path == "/rec/events/" and (query.get("sid") or [""])[0] in sessions:
                return self.answer(200, sessions[query["sid"][0]]["events"])
            video = videos.get((query.get("rid") or [""])[0])
            if url.path == "/rec/record/" and video is not None:
                self.send_response(200)
                self.send_header("Content-Type", "video/x-motion-jpeg")
                self.send_header("Content-Length", str(len(video)))
                self.end_headers()
                return self.wfile.write(video)
        self.answer(404, {"ok": False})

    def do_POST(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        host = self.headers.get("Host", "localhost:%d" % self.server.server_port)
        with lock:
            if url.path == "/rec/record/":
                return self.answer(200, record(self, raw, query))
            try:
                body = json.loads(raw or b"{}")
            except ValueError:
                return self.answer(400, {"ok": False})
            routes = {
                "/rec/check/mobile/": lambda: check(body, host),
                "/rec/init/mobile/": lambda: init(body, query, host),
                "/rec/identify/": lambda: identify(body),
                "/rec/update/": lambda: update(body),
                "/rec/events/": lambda: events(body, query),
            }
            if url.path not in routes:
                return self.answer(404, {"ok": False})
            self.answer(200, routes[url.path]())


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8091
    print("recording stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("", port), Handler).serve_forever()
