#!/usr/bin/env python3
"""Stand-in of the firm's case-management server: not the real server, written from the calls the
app's Retrofit interfaces make (networking/*Api.java), with its own seed data kept in memory.

    python3 stubs/incase_server.py [--port 8080]

Login checks email and password and hands out a token; every other call needs that token
("Authorization: Bearer ...") or gets 401; an unknown id gets 404. PATCH and POST calls store what
they receive and later GETs return it. Each call is logged to stderr. To serve a new call, write a
handler and add one line to ROUTES.
"""
import argparse
import itertools
import json
import re
import secrets
import sys
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def iso(dt):
    """The app's date form (utilities.DateUtils): 2026-01-02T03:04:05.000Z, always UTC."""
    return dt.strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % (dt.microsecond // 1000)


def parse_iso(text):
    return datetime.strptime(text, "%Y-%m-%dT%H:%M:%S.%fZ").replace(tzinfo=timezone.utc)


def now():
    return iso(datetime.now(timezone.utc))


def ago(days, hours=0):
    return iso(datetime.now(timezone.utc) - timedelta(days=days, hours=hours))


def make_pdf(*lines):
    """A one-page PDF showing the given lines in Helvetica."""
    text = "BT /F1 16 Tf 72 770 Td 22 TL " + " ".join(
        "(%s) '" % l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for l in lines) + " ET"
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
        b" /Resources << /Font << /F1 5 0 R >> >> >>",
        b"<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text.encode("latin-1")),
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    ]
    out = bytearray(b"%PDF-1.4\n")
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return bytes(out)


def question(qid, qtype, text, value, required=True, **extra):
    q = {"id": qid, "name": qid, "type": qtype, "tags": [qtype], "question": text,
         "required": required, "information": "", "isRule": False, "isEnabled": True,
         "skipTo": "", "value": value}
    q.update(extra)
    return q


def seed():
    """The firm, its two clients (the second has not verified their email) and their cases."""
    d = {name: {} for name in ("organisations", "information", "users", "cases", "updates",
                               "documents", "questionnaires", "attachments", "videocalls",
                               "messages", "message_attachments", "processes", "witnesses",
                               "signatures")}
    d["devices"] = []
    d["emails_sent"] = []
    d["organisations"][1] = {"id": 1, "identifier": "mayowynnebaxter", "name": "Stand-in Solicitors",
                             "default_type": "conveyancing", "telephone": "01234 567890",
                             "longitude": "-0.1276", "latitude": "51.5072",
                             "features": {"signature_name": 1}}
    d["information"][1] = {"id": 1, "organisation_id": 1,
                           "terms_and_conditions": "Terms and conditions of the stand-in firm.",
                           "privacy_policy": "We keep your data only to run your case.",
                           "about_us": "A small firm of solicitors.",
                           "about_in_case": "Follow your case, sign documents and answer questions here.",
                           "contact_us": "Call 01234 567890 or write to office@example.com."}
    d["users"][1] = {"id": 1, "email": "client@example.com", "password": "password1",
                     "name": "Alex Client", "verified": True, "organisation_id": 1}
    d["users"][2] = {"id": 2, "email": "new.client@example.com", "password": "password2",
                     "name": "Sam Newcomer", "verified": False, "organisation_id": 1}
    case = lambda cid, uid, title, ctype: {
        "id": cid, "user_id": uid, "organisation_id": 1, "title": title, "subject": title,
        "company": "Stand-in Solicitors", "solicitor": "Jo Solicitor", "case_type": ctype,
        "created_at": ago(30), "updated_at": ago(1)}
    d["cases"][1] = case(1, 1, "Purchase of 12 Station Road", "conveyancing")
    d["cases"][2] = case(2, 1, "Estate of the late P. Client", "probate")
    d["cases"][3] = case(3, 2, "Sale of 4 Mill Lane", "conveyancing")

    def update(uid, cid, utype, title, summary, todo, read_at=None, days=5):
        d["updates"][uid] = {"id": uid, "case_id": cid, "type": utype, "sender_name": "Jo Solicitor",
                             "title": title, "summary": summary, "todo": todo, "rating": 0.0,
                             "read_at": read_at, "completed_at": None,
                             "created_at": ago(days), "updated_at": ago(days)}
    update(1, 1, "message", "Welcome", "We have opened your case.", 0, read_at=ago(9), days=10)
    update(2, 1, "document", "Contract to sign", "Please read and sign the contract.", 1, days=4)
    update(3, 1, "questionnaire", "Your details", "Please answer these questions.", 1, days=3)
    update(4, 1, "videocall", "Meeting about the contract", "A video call is booked.", 1, days=2)
    update(5, 1, "document", "Searches report", "The searches have come back.", 0, days=1)
    update(6, 2, "message", "Probate started", "We have applied for probate.", 0, days=6)
    update(7, 3, "message", "Welcome", "We have opened your case.", 0, days=2)

    def place(item_id, name, **more):
        item = {"id": item_id, "name": name, "tag": name.lower().replace(" ", "_"), "width": "200",
                "height": "40", "top": "600", "left": "72", "file": "contract.pdf"}
        item.update(more)
        return item
    d["documents"][1] = {
        "id": 1, "update_id": 2, "filename": "contract.pdf", "read_at": None,
        "created_at": ago(4), "updated_at": ago(4),
        "content": make_pdf("Contract for the purchase of 12 Station Road", "Buyer: Alex Client",
                            "Sign below."),
        "actions": {
            "signatures": [place("sig-1", "Alex Client", signed_at=None, user_id=1, witness=1)],
            "witnesses": [{"id": "wit-1", "user_id": 1, "tag": "witness", "document_id": 1,
                           "signature_id": "sig-1", "signed_at": None,
                           "address": {"house_number": "3", "street_name": "High Street",
                                       "town": "Lewes", "postcode": "BN7 1AA"}}],
            "read_confirmations": [place("read-1", "Alex Client", party_name="Buyer",
                                        confirmed_read_at=None)],
            "dates": [place("date-1", "Date signed")],
            "options": [place("opt-1", "I have read the contract")]}}
    d["documents"][2] = {"id": 2, "update_id": 5, "filename": "searches.pdf", "read_at": None,
                         "created_at": ago(1), "updated_at": ago(1),
                         "content": make_pdf("Local authority search", "Nothing of concern found."),
                         "actions": {}}
    d["documents"][3] = {
        "id": 3, "update_id": 2, "filename": "transfer.pdf", "read_at": None,
        "created_at": ago(4), "updated_at": ago(4),
        "content": make_pdf("Transfer of 12 Station Road", "Buyers: Alex Client and Pat Client",
                            "Each buyer signs below."),
        "actions": {"signatures": [
            place("sig-2", "Alex Client", signed_at=None, user_id=1, witness=0, file="transfer.pdf"),
            place("sig-3", "Pat Client", signed_at=None, witness=0, top="680",
                  file="transfer.pdf")]}}
    d["witnesses"]["wit-1"] = {"id": "wit-1", "document_id": 1, "user_id": 1,
                               "signature_id": "sig-1", "signed_at": None, "name": "Chris Witness",
                               "email": "witness@example.com", "telephone_number": "07000 000000",
                               "address": d["documents"][1]["actions"]["witnesses"][0]["address"]}
    choices = lambda *names: {"choices": [{"name": n, "selected": 0} for n in names]}
    d["questionnaires"][1] = {
        "id": 1, "update_id": 3, "questionnaire_id": 10, "name": "Your details",
        "signatures": 0, "required_signatures": 1, "completed_at": None,
        "created_at": ago(3), "updated_at": ago(3),
        "questionnaire_signatures": [{"id": 1, "path": None, "name": "Alex Client",
                                      "filename": None, "user_id": 1, "signed": False}],
        "questions": [
            question("q1", "information", "Before you start",
                     {"information": "This takes about five minutes."}, required=False),
            question("q2", "name", "Your full name", {"first_name": "", "last_name": ""}),
            question("q3", "phone-number", "Your phone number", {"number": ""}),
            question("q4", "date", "Your date of birth", {"date": None}),
            question("q5", "boolean", "Are you buying with a mortgage?", {"is_yes": None},
                     isRule=True, skipToYes="q6", skipToNo="q7"),
            question("q6", "money", "How much is the deposit?", {"currency": "GBP", "amount": None}),
            question("q7", "radio", "How did you hear of us?", choices("Friend", "Web", "Other")),
            question("q8", "multiselect", "Which rooms need work?", choices("Kitchen", "Bathroom")),
            question("q9", "addressuk", "Your current address",
                     {"house_number_street_name": "", "locality": "", "town": "", "postcode": ""}),
            question("q10", "bankdetails", "Bank account for the refund",
                     {"sort_code": "", "account_number": ""}, required=False),
            question("q11", "image", "A photo of your passport", []),
            question("q12", "id-check", "Confirm who you are", {})]}
    d["videocalls"][1] = {"id": 1, "update_id": 4, "session_id": "session-1",
                          "date": (datetime.now(timezone.utc) + timedelta(days=2)).strftime("%Y-%m-%d"),
                          "start_time": "10:00", "end_time": "10:30", "call_active": False,
                          "created_at": ago(2), "updated_at": ago(2)}
    d["message_attachments"][1] = {"id": 1, "message_id": 2, "type": "application/pdf",
                                   "filename": "plan.pdf", "content": make_pdf("Site plan")}
    d["messages"][1] = {"id": 1, "case_id": 1, "subject": "Welcome", "user_id": 3,
                        "message": "Write to us here at any time.", "sender_name": "Jo Solicitor",
                        "read_at": ago(8), "created_at": ago(9), "updated_at": ago(8)}
    d["messages"][2] = {"id": 2, "case_id": 1, "subject": "Site plan", "user_id": 3,
                        "message": "The plan of the property is attached.",
                        "sender_name": "Jo Solicitor", "read_at": None,
                        "created_at": ago(1), "updated_at": ago(1)}
    d["staff"] = {3: {"id": 3, "email": "jo.solicitor@example.com", "name": "Jo Solicitor",
                      "created_at": ago(300), "updated_at": ago(300)}}
    step = lambda sid, name, stage, children: {
        "id": sid, "name": name, "stage": stage, "comment": "", "read_at": None,
        "snippet": name, "details": "What happens at this step: " + name.lower() + ".",
        "children": children, "icon_code": "check"}
    d["processes"][1] = {"id": 1, "case_id": 1, "process_id": 100, "name": "Buying a home",
                         "start_step": "s1", "created_at": ago(30), "updated_at": ago(5),
                         "steps": [step("s1", "Case opened", "completed", ["s2"]),
                                   step("s2", "Searches", "active", ["s3"]),
                                   step("s3", "Exchange of contracts", "pending", [])]}
    return d


class Error(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


DB = seed()
TOKENS = {}
IDS = itertools.count(1000)


def find(table, key):
    item = DB[table].get(key)
    if item is None:
        raise Error(404, "Not found.")
    return item


def own_case(user, case_id):
    case = find("cases", int(case_id))
    if case["user_id"] != user["id"]:
        raise Error(404, "Not found.")
    return case


def public(item, *hidden):
    return {k: v for k, v in item.items() if k not in hidden}


def user_by_email(body):
    email = (body or {}).get("email") or ""
    for user in DB["users"].values():
        if user["email"].lower() == email.strip().lower():
            return user
    raise Error(404, "No account uses this email address.")


def case_summary(case):
    org = DB["organisations"][case["organisation_id"]]
    outstanding = sum(1 for u in DB["updates"].values()
                      if u["case_id"] == case["id"] and u["todo"] and not u["completed_at"])
    return dict(public(case, "user_id", "organisation_id"), outstanding_updates=outstanding,
                organisation=public(org, "identifier"))


def update_json(update):
    uid = update["id"]
    questionnaires = []
    for q in DB["questionnaires"].values():
        if q["update_id"] == uid:
            attachments = [public(a, "content") for a in DB["attachments"].values()
                           if a["questionnaire_id"] == q["id"]]
            questionnaires.append(dict(q, attachments=attachments))
    return dict(public(update, "case_id"),
                documents=[public(doc, "update_id", "content") for doc in DB["documents"].values()
                           if doc["update_id"] == uid],
                questionnaires=questionnaires,
                videocalls=[public(v, "update_id") for v in DB["videocalls"].values()
                            if v["update_id"] == uid])


def message_json(message):
    author = DB["users"].get(message["user_id"]) or DB["staff"][message["user_id"]]
    return dict(public(message, "case_id", "user_id"),
                user={"id": author["id"], "email": author["email"], "name": author["name"],
                      "created_at": author.get("created_at"), "updated_at": author.get("updated_at")},
                attachments=[public(a, "content", "message_id") for a in DB["message_attachments"].values()
                             if a["message_id"] == message["id"]])


def merge(item, body, keys):
    for key in keys:
        if key in body:
            item[key] = body[key]
    return item


# Handlers: (request, signed-in user or None, path groups) -> (status, JSON value or (type, bytes)).

def login(req, user):
    body = req.json()
    try:
        found = user_by_email(body)
    except Error:
        raise Error(401, "The email or password is wrong.")
    org = DB["organisations"][found["organisation_id"]]
    if body.get("password") != found["password"] or body.get("identifier", org["identifier"]) != org["identifier"]:
        raise Error(401, "The email or password is wrong.")
    if not found["verified"]:
        raise Error(403, "Please verify your email address first.")
    token = secrets.token_hex(16)
    TOKENS[token] = found["id"]
    return 200, {"id": found["id"], "email": found["email"], "token": token}


def verify_user(req, user):
    found = user_by_email(req.json())
    DB["emails_sent"].append({"to": found["email"], "at": now(),
                              "kind": "password" if found["verified"] else "verification"})
    return 200, {"email": found["email"]}


def check_email(req, user):
    body = req.json()
    found = user_by_email(body)
    if not found["verified"]:
        if not body.get("do_not_send_email"):
            DB["emails_sent"].append({"to": found["email"], "at": now(), "kind": "verification"})
        raise Error(403, "This email address is not verified yet.")
    return 200, {"email": found["email"]}


def get_cases(req, user, user_id):
    if int(user_id) != user["id"]:
        raise Error(404, "Not found.")
    identifier = req.query.get("identifier")
    cases = [case_summary(c) for c in DB["cases"].values() if c["user_id"] == user["id"] and
             (not identifier or DB["organisations"][c["organisation_id"]]["identifier"] == identifier)]
    return 200, {"id": user["id"], "email": user["email"], "name": user["name"], "cases": cases}


def get_case(req, user, case_id):
    case = own_case(user, case_id)
    updates = [update_json(u) for u in DB["updates"].values() if u["case_id"] == case["id"]]
    return 200, dict(case_summary(case), updates=updates)


def patch_update(req, user, update_id):
    update = find("updates", int(update_id))
    own_case(user, update["case_id"])
    merge(update, req.json(), ("read_at", "rating", "completed_at", "updated_at", "todo"))
    return 200, public(update, "case_id")


def get_messages(req, user, case_id):
    own_case(user, case_id)
    since = req.query.get("createdAtDate")
    since = parse_iso(since) if since else None
    return 200, [message_json(m) for m in DB["messages"].values() if m["case_id"] == int(case_id)
                 and (since is None or parse_iso(m["created_at"]) > since)]


def create_message(req, user):
    form, files = req.multipart()
    case = own_case(user, json.loads(form.get("case_id", "0")))
    created_at = form.get("created_at") or now()
    message = {"id": next(IDS), "case_id": case["id"], "user_id": user["id"],
               "subject": form.get("subject", ""), "message": form.get("message", ""),
               "sender_name": user["name"], "read_at": created_at,
               "created_at": created_at, "updated_at": created_at}
    DB["messages"][message["id"]] = message
    for name, filename, ctype, content in files:
        aid = next(IDS)
        DB["message_attachments"][aid] = {"id": aid, "message_id": message["id"], "type": ctype,
                                          "filename": filename, "content": content}
    return 200, message_json(message)


def patch_message(req, user, message_id):
    message = find("messages", int(message_id))
    own_case(user, message["case_id"])
    merge(message, req.json(), ("read_at",))
    message["updated_at"] = now()
    return 200, message_json(message)


def get_attachment(req, user, attachment_id):
    attachment = find("message_attachments", int(attachment_id))
    own_case(user, DB["messages"][attachment["message_id"]]["case_id"])
    return 200, (attachment["type"], attachment["content"])


def document_of(user, document_id):
    document = find("documents", int(document_id))
    own_case(user, DB["updates"][document["update_id"]]["case_id"])
    return document


def get_document(req, user, document_id):
    return 200, ("application/pdf", document_of(user, document_id)["content"])


def patch_document(req, user, document_id):
    document = merge(document_of(user, document_id), req.json(), ("read_at",))
    return 200, public(document, "update_id", "content")


def questionnaire_of(user, questionnaire_id):
    questionnaire = find("questionnaires", int(questionnaire_id))
    own_case(user, DB["updates"][questionnaire["update_id"]]["case_id"])
    return questionnaire


def patch_questionnaire(req, user, questionnaire_id):
    questionnaire = questionnaire_of(user, questionnaire_id)
    if questionnaire["completed_at"]:
        raise Error(422, "This questionnaire has already been completed.")
    merge(questionnaire, req.json(), ("questions", "updated_at", "completed_at"))
    return 200, {"id": questionnaire["id"], "updated_at": questionnaire["updated_at"]}


def sign_questionnaire(req, user, questionnaire_id):
    questionnaire = questionnaire_of(user, questionnaire_id)
    form, files = req.multipart()
    wanted = str(form.get("questionnaire_signature_id"))
    signature = next((s for s in questionnaire["questionnaire_signatures"] if str(s["id"]) == wanted), None)
    if signature is None or not files:
        raise Error(404 if signature is None else 422, "No such signature." if signature is None
                    else "The signature image is missing.")
    name, filename, ctype, content = files[0]
    DB["signatures"][next(IDS)] = {"questionnaire_id": questionnaire["id"], "signature_id": signature["id"],
                                   "timezone": form.get("timezone"), "content": content}
    if not signature["signed"]:
        questionnaire["signatures"] += 1
    signature.update(signed=True, filename=filename, path="signatures/" + filename)
    questionnaire["updated_at"] = form.get("completed_at") or now()
    return 200, {"id": signature["id"], "signed": True, "signatures": questionnaire["signatures"]}


def sign_document(req, user, document_id):
    document = find("documents", int(document_id))
    own_case(user, DB["updates"][document["update_id"]]["case_id"])
    form, files = req.multipart()
    wanted = form.get("document_signature_id")
    signature = next((s for s in document["actions"].get("signatures", []) if s["id"] == wanted), None)
    if signature is None or not files:
        raise Error(404 if signature is None else 422, "No such signature." if signature is None
                    else "The signature image is missing.")
    name, filename, ctype, content = files[0]
    DB["signatures"][next(IDS)] = {"document_id": document["id"], "signature_id": signature["id"],
                                   "timezone": form.get("timezone"), "content": content}
    signature["signed_at"] = document["updated_at"] = form.get("signed_at") or now()
    return 200, {"id": signature["id"], "signed_at": signature["signed_at"]}


def upload_attachments(req, user, questionnaire_id):
    questionnaire = questionnaire_of(user, questionnaire_id)
    form, files = req.multipart()
    stored = []
    for name, filename, ctype, content in files:
        aid, stamp = next(IDS), now()
        DB["attachments"][aid] = {"id": aid, "path": "attachments/%d/%s" % (aid, filename),
                                  "filename": filename, "question_id": form.get("question_id"),
                                  "questionnaire_id": questionnaire["id"], "created_at": stamp,
                                  "updated_at": stamp, "content": content}
        stored.append(public(DB["attachments"][aid], "content"))
    return 200, stored


def join_video_call(req, user, call_id):
    call = find("videocalls", int(call_id))
    own_case(user, DB["updates"][call["update_id"]]["case_id"])
    return 200, {"api_key": "stand-in-key", "session_id": call["session_id"],
                 "token": secrets.token_hex(16)}


def get_witness(req, user, witness_id):
    return 200, find("witnesses", witness_id)


def patch_witness(req, user, witness_id):
    witness = find("witnesses", witness_id)
    body = req.json()
    return 200, merge(witness, body, [k for k in witness if k != "id" and body.get(k) is not None])


def get_information(req, user, organisation_id):
    return 200, find("information", int(organisation_id))


def get_processes(req, user, case_id):
    own_case(user, case_id)
    return 200, [p for p in DB["processes"].values() if p["case_id"] == int(case_id)]


def patch_process(req, user, process_id):
    process = find("processes", int(process_id))
    own_case(user, process["case_id"])
    return 200, merge(process, req.json(), ("name", "steps", "updated_at"))


def add_device(req, user):
    body = req.json()
    DB["devices"].append({"user_id": user["id"], "type": body.get("type"), "token": body.get("token")})
    return 200, {"type": body.get("type"), "token": body.get("token")}


# (method, path pattern, handler, whether a login token is needed)
ROUTES = [
    ("POST", r"/api/v1/login", login, False),
    ("POST", r"/api/v1/users/verify", verify_user, False),
    ("POST", r"/api/v1/users/check-email", check_email, False),
    ("GET", r"/api/v1/users/(\d+)/cases", get_cases, True),
    ("GET", r"/api/v1/cases/(\d+)", get_case, True),
    ("PATCH", r"/api/v1/updates/update/(\d+)", patch_update, True),
    ("POST", r"/api/v1/messages/create", create_message, True),
    ("GET", r"/api/v1/messages/case/(\d+)", get_messages, True),
    ("PATCH", r"/api/v1/messages/update/(\d+)", patch_message, True),
    ("GET", r"/api/v1/attachments/(\d+)", get_attachment, True),
    ("GET", r"/api/v1/documents/(\d+)/file", get_document, True),
    ("PATCH", r"/api/v1/documents/update/(\d+)", patch_document, True),
    ("POST", r"/api/v1/attachments/questionnaire/(\d+)", upload_attachments, True),
    ("PATCH", r"/api/v1/questionnaires/update/(\d+)", patch_questionnaire, True),
    ("POST", r"/api/v1/questionnaires/sign/(\d+)", sign_questionnaire, True),
    ("POST", r"/api/v1/documents/sign/(\d+)", sign_document, True),
    ("GET", r"/api/v1/videocall/(\d+)/session/join", join_video_call, True),
    ("GET", r"/api/v1/witness/details/([\w-]+)", get_witness, True),
    ("PATCH", r"/api/v1/witness/([\w-]+)/update", patch_witness, True),
    ("GET", r"/api/v1/organisations/(\d+)/information", get_information, True),
    ("GET", r"/api/v1/processes/case/(\d+)", get_processes, True),
    ("PATCH", r"/api/v1/processes/update/(\d+)", patch_process, True),
    ("POST", r"/api/v1/devices", add_device, True),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def json(self):
        return json.loads(self.body or b"{}")

    def multipart(self):
        """Text fields by name, and the file parts as (name, filename, type, bytes)."""
        boundary = re.search(r'boundary="?([^";]+)', self.headers["Content-Type"]).group(1).encode()
        form, files = {}, []
        for chunk in self.body.split(b"--" + boundary)[1:-1]:
            head, _, content = chunk[2:-2].partition(b"\r\n\r\n")
            head = head.decode()
            name = re.search(r'\bname="([^"]*)"', head).group(1)
            filename = re.search(r'filename="([^"]*)"', head)
            ctype = re.search(r"(?im)^content-type:\s*([^;\r\n]+)", head)
            if filename:
                files.append((name, filename.group(1), ctype.group(1) if ctype else
                              "application/octet-stream", content))
            else:
                form[name] = content.decode()
        return form, files

    def handle_call(self):
        url = urlparse(self.path)
        self.query = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        for method, pattern, handler, needs_token in ROUTES:
            match = re.fullmatch(pattern, url.path)
            if method == self.command and match:
                break
        else:
            return self.reply(404, {"error": {"message": "No such call."}})
        user = None
        if needs_token:
            auth = self.headers.get("Authorization", "")
            user = DB["users"].get(TOKENS.get(auth[len("Bearer "):])) if auth.startswith("Bearer ") else None
            if user is None:
                return self.reply(401, {"error": {"message": "Unauthenticated."}})
        try:
            self.reply(*handler(self, user, *match.groups()))
        except Error as e:
            self.reply(e.status, {"error": {"message": str(e)}}, str(e))
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            self.reply(400, {"error": {"message": "Bad request: %r" % e}})

    do_GET = do_POST = do_PATCH = do_PUT = do_DELETE = handle_call

    def reply(self, status, value, reason=None):
        """A refusal also gives its message as the status line's reason, which the app shows."""
        ctype, data = value if isinstance(value, tuple) else ("application/json", json.dumps(value).encode())
        self.send_response(status, reason)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print("Stand-in server on http://localhost:%d/ (users: client@example.com/password1, "
          "new.client@example.com/password2, unverified)" % args.port, file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
