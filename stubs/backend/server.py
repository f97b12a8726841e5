"""Stand-in for the app's PHP web backend (the real one cannot be had).

Run:  python3 stubs/backend/server.py [port]      (127.0.0.1 only, default port 18089)
The app reaches it through the JVM proxy settings (https.proxyHost=127.0.0.1, https.proxyPort=port):
the JVM opens a tunnel (CONNECT host:443) and this stand-in speaks TLS in it, with the certificate
in tls/ (made for the app's backend host names; the tests trust it). Like the backend it stands for,
it speaks HTTPS only: a plain http:// request is answered with a redirect to its https:// address.
Any host works; a call is routed by the LAST path segment. Every call is a POST with a form body
and answers a JSON object whose "status" is the string "1" on success ("0" on failure). State is in
memory, seeded from data.json beside this file on each start (a restart gives a fresh state).
Paged lists take start_from (offset, 10 a page) and answer status "0" when the page is empty.

sliderImages:        -                                      -> base_url, images[] {slider_image_id, slider_image_path (bare name), image_order}
getAlbums:           -                                      -> albums[] {album_id, album_name(_hindi), album_image_url, album_* dates/status/added_by}
getImageGallary:     album_id                               -> images[] (Images model) of that album; 0 if none
getHoroscop:         zodiac (English, any case)             -> horoscop[] one entry (zodiac, horoscope_content, lucky_*, *_hindi, horoscope_for/last_date); 0 if unknown
getThoughts:         start_from                             -> thoughts[] (Thought model), paged
getNewAndEvents:     start_from                             -> newEvents[] (NewsEvent model), paged
getTestimonials:     start_from                             -> testimonials[] approved ones, newest first, joined with author's User fields (passwords ""), paged
registerUser:        user_name, user_email, user_phone, user_country, user_state, user_city, user_address, user_password
                                                            -> 1 + userdata[] (30 User fields); 0 if name/phone/password empty; 2 if phone or e-mail taken
compliteUserProfile: user_id, user_zodiac, user_gendar, user_dob, user_birth_time, user_place_birth, user_age -> 1 + userdata[]; 0 unknown user
user_login:          user_email or user_phone, user_password -> 1 + userdata[]; 0 no match
forgetPassword:      user_email or user_phone, user_password (new) -> 1 (password set); 0 no such user / empty password
addTestimonials:     user_id, content                       -> 1 (stored approved, dated today); 0 unknown user / empty content
getUserQuestion:     user_id                                -> 1 + questions[] (Question model) newest first, may be empty; 0 unknown user
addQuestion:         user_id, question_text, question_audio (Base64 of the file, or ""), transcation_id
                                                            -> 1 + questions[] [the new one; audio served at .../uploads/q<id>.3gp]; 0 unknown user / no text+audio / no transcation_id
donationItems:       -                                      -> items[] (Donate model)
createDonation:      user_id, donation_item (item id), tr_amount, tr_id, payment_id -> 1; 0 unknown user/item, empty tr_id, amount below item_price
userDonations:       user_id                                -> 1 + donations[] (MyDonation model, donation_item = item name) newest first; 0 unknown user
aboutInformation:    -                                      -> about[] [{about_content, about_content_hindi}]
contactInfo:         -                                      -> contact[] [{contact_address, contact_address_hindi, contact_phone, contact_email}]
GET .../uploads/<name>: the uploaded audio (memory) or a file from uploads/ beside this file; 404 otherwise. Anything else: 404.
"""
import base64
import binascii
import json
import os
import ssl
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UPLOAD_URL = "https://api.example/sdm/uploads/"
PAGE = 10
USER_FIELDS = ["user_id", "user_name", "user_email", "user_phone", "user_password", "user_transaction_password",
               "user_dob", "user_age", "user_address_1", "user_birth_time", "user_place_birth", "user_zodiac",
               "user_gendar", "user_city", "user_state_id", "user_country_id", "user_postal_code", "user_type",
               "user_img_url", "user_social_id", "user_role_id", "user_status", "user_status_type",
               "user_log_status", "user_created_date", "user_updated_date", "user_last_login", "added_by",
               "user_blocked_status", "user_email_verify_status"]
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".3gp": "audio/3gpp",
         ".mp3": "audio/mpeg", ".m4a": "audio/mp4"}

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DB = json.load(f)
FILES = {}  # uploaded files kept in memory: name -> bytes
LOCK = threading.Lock()
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(os.path.join(HERE, "tls", "cert.pem"), os.path.join(HERE, "tls", "key.pem"))


def today():
    return datetime.now().strftime("%Y-%m-%d")


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def ok(**kw):
    return dict(status="1", **kw)


def fail(status="0"):
    return {"status": status}


def next_id(rows):
    return str(max([int(r["id"]) for r in rows] or [0]) + 1)


def find_user(user_id):
    return next((u for u in DB["users"] if u["user_id"] == user_id), None)


def find_item(item_id):
    return next((i for i in DB["items"] if i["id"] == item_id), None)


def find_by_contact(p):
    """The user named by user_email (any case) or user_phone, as the login screen sends one of them."""
    email, phone = p.get("user_email", "").lower(), p.get("user_phone", "")
    for u in DB["users"]:
        if (email and u["user_email"].lower() == email) or (phone and u["user_phone"] == phone):
            return u
    return None


def page(rows, p):
    try:
        start = max(int(p.get("start_from", "0") or 0), 0)
    except ValueError:
        start = 0
    return rows[start:start + PAGE]


def newest(rows, date_key):
    return sorted(rows, key=lambda r: (r[date_key], int(r["id"])), reverse=True)


# ---- calls: each takes the form fields (dict of str) and answers a dict ----

def slider_images(p):
    return ok(base_url=DB["base_url"], images=DB["banners"])


def get_albums(p):
    return ok(albums=DB["albums"])


def get_image_gallary(p):
    images = [i for i in DB["images"] if i["album_id"] == p.get("album_id")]
    return ok(images=images) if images else fail()


def get_horoscop(p):
    want = p.get("zodiac", "").strip().lower()
    h = [h for h in DB["horoscopes"] if h["zodiac"].lower() == want]
    return ok(horoscop=h) if h else fail()


def get_thoughts(p):
    rows = page(DB["thoughts"], p)
    return ok(thoughts=rows) if rows else fail()


def get_new_and_events(p):
    rows = page(DB["news"], p)
    return ok(newEvents=rows) if rows else fail()


def get_testimonials(p):
    rows = []
    for t in newest([t for t in DB["testimonials"] if t["aprove_status"] == "1"], "created_date"):
        author = dict(find_user(t["user_id"]) or dict.fromkeys(USER_FIELDS, ""),
                      user_password="", user_transaction_password="")
        rows.append(dict(author, **t))
    rows = page(rows, p)
    return ok(testimonials=rows) if rows else fail()


def register_user(p):
    name, phone, email = p.get("user_name", "").strip(), p.get("user_phone", "").strip(), p.get("user_email", "").strip()
    if not (name and phone and p.get("user_password")):
        return fail()
    if find_by_contact({"user_email": email, "user_phone": phone}):
        return fail("2")
    u = dict.fromkeys(USER_FIELDS, "")
    u.update(user_id=str(max(int(x["user_id"]) for x in DB["users"]) + 1), user_name=name, user_email=email,
             user_phone=phone, user_password=p["user_password"], user_city=p.get("user_city", ""),
             user_state_id=p.get("user_state", ""), user_country_id=p.get("user_country", ""),
             user_address_1=p.get("user_address", ""), user_type="user", user_role_id="2", user_status="1",
             user_log_status="0", user_created_date=today(), user_updated_date=today(), added_by="0",
             user_blocked_status="0", user_email_verify_status="0")
    DB["users"].append(u)
    return ok(userdata=[u])


def complite_user_profile(p):
    u = find_user(p.get("user_id", ""))
    if not u:
        return fail()
    for k in ("user_zodiac", "user_gendar", "user_dob", "user_birth_time", "user_place_birth", "user_age"):
        if k in p:
            u[k] = p[k]
    u["user_updated_date"] = today()
    return ok(userdata=[u])


def user_login(p):
    u = find_by_contact(p)
    if not u or not p.get("user_password") or u["user_password"] != p["user_password"]:
        return fail()
    u["user_last_login"] = today()
    return ok(userdata=[u])


def forget_password(p):
    u = find_by_contact(p)
    if not u or not p.get("user_password"):
        return fail()
    u["user_password"], u["user_updated_date"] = p["user_password"], today()
    return ok()


def add_testimonials(p):
    content = p.get("content", "").strip()
    if not find_user(p.get("user_id", "")) or not content:
        return fail()
    DB["testimonials"].append({"id": next_id(DB["testimonials"]), "content": content, "user_id": p["user_id"],
                               "aprove_status": "1", "aprove_by": "1", "created_date": today(),
                               "updated_date": today(), "aprove_date": today()})
    return ok()


def get_user_question(p):
    if not find_user(p.get("user_id", "")):
        return fail()
    return ok(questions=newest([q for q in DB["questions"] if q["user_id"] == p["user_id"]], "question_date"))


def add_question(p):
    text, audio = p.get("question_text", "").strip(), p.get("question_audio", "").strip()
    if not find_user(p.get("user_id", "")) or not (text or audio) or not p.get("transcation_id", "").strip():
        return fail()
    qid, url = next_id(DB["questions"]), ""
    if audio:
        try:  # a '+' sent unencoded arrives as a space; Android's Base64.DEFAULT wraps lines
            data = base64.b64decode("".join(audio.replace(" ", "+").split()), validate=True)
        except (binascii.Error, ValueError):
            return fail()
        FILES["q%s.3gp" % qid], url = data, "%sq%s.3gp" % (UPLOAD_URL, qid)
    q = {"id": qid, "user_id": p["user_id"], "question_text": text, "answer_text": "", "question_audio": url,
         "answer_audio": "", "question_date": now(), "answer_date": "", "answer_by": "",
         "transcation_id": p["transcation_id"].strip()}
    DB["questions"].append(q)
    return ok(questions=[q])


def donation_items(p):
    return ok(items=[i for i in DB["items"] if i["item_status"] == "1"])


def create_donation(p):
    item = find_item(p.get("donation_item"))
    try:
        amount = float(p.get("tr_amount", ""))
    except ValueError:
        return fail()
    if not find_user(p.get("user_id", "")) or not item or not p.get("tr_id", "").strip() \
            or not amount >= float(item["item_price"]):  # "not >=" also refuses nan
        return fail()
    DB["donations"].append({"id": next_id(DB["donations"]), "user_id": p["user_id"], "item_id": item["id"],
                            "tr_amount": p["tr_amount"], "tr_id": p["tr_id"].strip(),
                            "payment_id": p.get("payment_id", ""), "tr_date": today(), "created_date": now()})
    return ok()


def user_donations(p):
    if not find_user(p.get("user_id", "")):
        return fail()
    rows = []
    for d in newest([d for d in DB["donations"] if d["user_id"] == p["user_id"]], "created_date"):
        item = find_item(d["item_id"]) or {}
        rows.append({"id": d["id"], "user_id": d["user_id"], "donation_item": item.get("item_name", ""),
                     "donation_item_discription": item.get("item_discription", ""),
                     "donation_created_date": d["created_date"], "tr_id": d["tr_id"],
                     "donation_item_hindi": item.get("item_name_hindi", ""),
                     "donation_item_discription_hindi": item.get("item_discription_hindi", ""),
                     "tr_amount": d["tr_amount"], "payment_id": d["payment_id"], "tr_date": d["tr_date"]})
    return ok(donations=rows)


def about_information(p):
    return ok(about=[DB["about"]])


def contact_info(p):
    return ok(contact=[DB["contact"]])


CALLS = {"sliderImages": slider_images, "getAlbums": get_albums, "getImageGallary": get_image_gallary,
         "getHoroscop": get_horoscop, "getThoughts": get_thoughts, "getNewAndEvents": get_new_and_events,
         "getTestimonials": get_testimonials, "registerUser": register_user,
         "compliteUserProfile": complite_user_profile, "user_login": user_login, "forgetPassword": forget_password,
         "addTestimonials": add_testimonials, "getUserQuestion": get_user_question, "addQuestion": add_question,
         "donationItems": donation_items, "createDonation": create_donation, "userDonations": user_donations,
         "aboutInformation": about_information, "contactInfo": contact_info}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tls = False

    def do_CONNECT(self):
        """The tunnel the JVM opens for an https:// URL: the requests in it come over TLS."""
        self.send_response(200, "Connection established")
        self.end_headers()
        self.request = self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.tls = True

    def moved(self):
        """A plain http:// request: the same address over https://."""
        self.send_response(301)
        url = urlsplit(self.path)
        self.send_header("Location", "https://%s%s" % (url.netloc or self.headers.get("Host", ""), url.path))
        self.send_header("Content-Length", "0")
        self.end_headers()

    def segments(self):
        return [s for s in urlsplit(self.path).path.split("/") if s]  # works for absolute and relative URIs

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.send(404, b'{"status":"0","message":"not found"}', "application/json")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if not self.tls:
            return self.moved()
        segs = self.segments()
        call = CALLS.get(segs[-1] if segs else "")
        if not call:
            return self.not_found()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        with LOCK:
            answer = call(form)
        self.send(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        if not self.tls:
            return self.moved()
        segs = self.segments()
        if len(segs) < 2 or segs[-2] != "uploads":
            return self.not_found()
        name = segs[-1]
        data = FILES.get(name)
        path = os.path.join(HERE, "uploads", name)
        if data is None and os.path.isfile(path) and name not in ("..", "."):
            with open(path, "rb") as f:
                data = f.read()
        if data is None:
            return self.not_found()
        self.send(200, data, TYPES.get(os.path.splitext(name)[1].lower(), "application/octet-stream"))

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in listening on 127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
