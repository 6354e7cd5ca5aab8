#!/usr/bin/env python3
"""Stand-in for the club's web server (http://app-server.example:3100/), which can't be had here.

Answers every call of the app's data/ApiService.kt and the image paths its screens load, from the
files in data/ beside this script; what the app sends (contact requests, registrations, membership
PDFs) goes to the store folder (STUB_STORE, default store/ beside this script). Dates in
termine.json, news.json and the newest season of spielplan.json are given as days from today
("inTagen"). Listens on 127.0.0.1 and accepts the absolute targets a client sends through a proxy.

    python3 stubs/server/club_server.py [port]     (default 3100)
"""
import csv
import datetime
import io
import json
import os
import re
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
STORE = os.environ.get("STUB_STORE", os.path.join(HERE, "store"))
SERVER = "http://app-server.example:3100"
IMAGE_DIRS = {"/images/": "images", "/galerie/": "galerie", "/api/personen/": "personen"}

sessions = {}  # token -> user
lock = threading.Lock()


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def dated(entries, key, fmt, time_key=None):
    """Turns each entry's "inTagen" into a date field `key` (with its time where fmt asks)."""
    today = datetime.date.today()
    out = []
    for entry in entries:
        entry = dict(entry)
        if "inTagen" in entry:
            day = today + datetime.timedelta(days=entry.pop("inTagen"))
            entry[key] = day.strftime(fmt)
            if time_key:
                entry[key] += " " + entry.pop(time_key, "00:00")
        out.append(entry)
    return out


def append_store(name, record):
    os.makedirs(STORE, exist_ok=True)
    with lock, open(os.path.join(STORE, name), "a", encoding="utf-8") as f:
        f.write(json.dumps(record, ensure_ascii=False) + "\n")


def count_store(name):
    path = os.path.join(STORE, name)
    return sum(1 for _ in open(path, encoding="utf-8")) if os.path.exists(path) else 0


def pdf(lines):
    """A one-page PDF showing lines in Helvetica."""
    text = "BT /F1 12 Tf 50 790 Td 16 TL " + " ".join(
        "(%s) '" % l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for l in lines) + " ET"
    stream = text.encode("latin-1", "replace")
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
    ]
    out = io.BytesIO()
    out.write(b"%PDF-1.4\n")
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(out.tell())
        out.write(b"%d 0 obj\n" % i + body + b"\nendobj\n")
    xref = out.tell()
    out.write(b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1))
    for off in offsets:
        out.write(b"%010d 00000 n \n" % off)
    out.write(b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref))
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")

    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return {}

    def user(self):
        auth = self.headers.get("Authorization", "")
        return sessions.get(auth[7:]) if auth.startswith("Bearer ") else None

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path, {k: v[0] for k, v in parse_qs(url.query).items()}
        for prefix, folder in IMAGE_DIRS.items():
            if path.startswith(prefix):
                file = os.path.join(DATA, folder, os.path.basename(path))
                if os.path.isfile(file):
                    return self.send(200, open(file, "rb").read(), "image/png")
                return self.send(404, {"error": "not found"})
        if path == "/api/news-public":
            return self.send(200, {"news": dated(load("news.json")["news"], "date", "%d.%m.%Y")})
        if path == "/api/termine":
            return self.send(200, {"termine": dated(load("termine.json")["termine"], "datum", "%Y-%m-%d")})
        if path == "/api/spielplan":
            seasons = load("spielplan.json")["seasons"]
            slug = query.get("season") or seasons[-1]["slug"]
            season = next((s for s in seasons if s["slug"] == slug), None)
            if season is None:
                return self.send(404, {"error": "unknown season"})
            return self.send(200, {
                "data": dated(season["games"], "termin", "%d.%m.%Y", "uhrzeit"),
                "seasons": [{"slug": s["slug"], "label": s["label"]} for s in reversed(seasons)],
                "season": slug,
            })
        if path == "/api/spielplan/table":
            season = query.get("season") or load("spielplan.json")["seasons"][-1]["slug"]
            rows = load("tables.json").get("%s/%s" % (season, query.get("team", "")))
            if rows is None:
                return self.send(404, {"error": "no table"})
            return self.send(200, {"table": {"table": {"leagueTable": rows}}})
        if path == "/api/mannschaften":
            text = open(os.path.join(DATA, "mannschaften.csv"), encoding="utf-8").read()
            if "season" in query:
                rows = list(csv.reader(io.StringIO(text)))
                buf = io.StringIO()
                csv.writer(buf, lineterminator="\n").writerows(
                    [rows[0]] + [r for r in rows[1:] if len(r) > 9 and r[9] == query["season"]])
                text = buf.getvalue()
            return self.send(200, text.encode("utf-8"), "text/csv; charset=utf-8")
        if path in ("/data/spielsysteme.csv", "/api/vereinsmeisterschaften"):
            name = "spielsysteme.csv" if path.endswith(".csv") else "vereinsmeisterschaften.csv"
            return self.send(200, open(os.path.join(DATA, name), "rb").read(), "text/csv; charset=utf-8")
        if path == "/api/config":
            return self.send(200, load("config.json"))
        if path == "/api/galerie/list":
            files = sorted(os.listdir(os.path.join(DATA, "galerie")))
            return self.send(200, ["%s/galerie/%s" % (SERVER, f) for f in files])
        if path == "/api/galerie":
            return self.send(200, [{"filename": f} for f in sorted(os.listdir(os.path.join(DATA, "galerie")))])
        if path == "/api/auth/status":
            user = self.user()
            if user is None:
                return self.send(200, {"isLoggedIn": False})
            return self.send(200, {"isLoggedIn": True, "user": public(user), "roles": user["roles"]})
        match = re.fullmatch(r"/api/membership/pdf/([0-9a-f]+)\.pdf", path)
        if match:
            file = os.path.join(STORE, "membership", match.group(1) + ".pdf")
            if os.path.isfile(file):
                return self.send(200, open(file, "rb").read(), "application/pdf")
        return self.send(404, {"error": "not found"})

    def do_POST(self):
        path = urlsplit(self.path).path
        data = self.body()
        if path == "/api/contact":
            fields = [str(data.get(k) or "").strip() for k in ("name", "email", "message")]
            if not all(fields) or "@" not in fields[1]:
                return self.send(400, {"ok": False})
            record_id = str(count_store("contact.jsonl") + 1)
            append_store("contact.jsonl", dict(zip(("name", "email", "message"), fields), id=record_id))
            return self.send(200, {"ok": True, "id": record_id})
        if path == "/api/auth/login":
            email = str(data.get("email", "")).strip().lower()
            user = next((u for u in load("users.json") if u["email"] == email and u["password"] == data.get("password")), None)
            if user is None:
                return self.send(401, {"success": False, "message": "Ungültige Zugangsdaten"})
            token = secrets.token_hex(16)
            sessions[token] = user
            return self.send(200, {"token": token, "user": public(user)})
        if path == "/api/auth/logout":
            auth = self.headers.get("Authorization", "")
            sessions.pop(auth[7:], None)
            return self.send(200, {"success": True})
        if path == "/api/auth/register":
            required = ("name", "email", "password", "birthDate")
            if not all(str(data.get(k) or "").strip() for k in required) or "@" not in data["email"]:
                return self.send(400, {"success": False, "message": "Angaben unvollständig."})
            if any(u["email"] == data["email"].lower() for u in load("users.json")):
                return self.send(409, {"success": False, "message": "E-Mail-Adresse bereits registriert."})
            append_store("registrations.jsonl", {k: v for k, v in data.items() if k != "password"})
            return self.send(200, {"success": True, "message": "Registrierung eingegangen. Der Vorstand prüft Ihren Antrag."})
        if path == "/api/auth/reset-password":
            return self.send(200, {"success": True, "message": "Falls ein Konto existiert, wurde eine E-Mail versendet."})
        if path == "/api/membership/generate-pdf":
            return self.membership(data)
        return self.send(404, {"error": "not found"})

    def membership(self, data):
        required = ("vorname", "nachname", "strasse", "plz", "ort", "geburtsdatum", "email", "kontoinhaber", "iban")
        if not all(str(data.get(k) or "").strip() for k in required):
            return self.send(200, {"success": False, "message": "Pflichtfelder fehlen."})
        if not re.fullmatch(r"\d{5}", data["plz"]) or "@" not in data["email"]:
            return self.send(200, {"success": False, "message": "PLZ oder E-Mail ungültig."})
        if not (data.get("lastschrift") and data.get("datenschutz") and data.get("satzung")):
            return self.send(200, {"success": False, "message": "Einwilligungen fehlen."})
        doc_id = secrets.token_hex(8)
        lines = ["Beitrittserklaerung Harheimer TC", ""] + [
            "%s: %s" % (k, data.get(k) if data.get(k) is not None else "-") for k in
            ("vorname", "nachname", "strasse", "plz", "ort", "geburtsdatum", "email", "telefon", "art",
             "kontoinhaber", "iban", "bic", "bank")]
        os.makedirs(os.path.join(STORE, "membership"), exist_ok=True)
        with open(os.path.join(STORE, "membership", doc_id + ".pdf"), "wb") as f:
            f.write(pdf(lines))
        return self.send(200, {"success": True, "message": "Beitrittsformular erstellt.",
                               "downloadUrl": "/api/membership/pdf/%s.pdf" % doc_id})


def public(user):
    return {k: user[k] for k in ("id", "email", "name", "roles")}


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 3100
    print("club server stand-in on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
