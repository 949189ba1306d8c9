#!/usr/bin/env python3
"""Stands in for the SDK's cloud server, which can't be had here: a small working replacement.

It serves just the paths that NetWorkBase calls, on 127.0.0.1, with its data in memory:
    python3 stubs/cloud_server.py [port]      (default 8080, the port Constans.API_DOMIN_NAME names)
SMS codes and password-reset mails are printed on its console instead of being sent.
Errors answer a 4xx with {"error_code": N, "error_message": "..."}, N a code that
GizDataAccessErrorCode names.
"""
import json
import random
import secrets
import sys
import time
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

INVALID_PARAM, INVALID_TOKEN, INVALID_VERIFY_CODE = 8003, 9004, 9010
WRONG_PASSWORD, USER_EXISTS, USER_NOT_FOUND = 9020, 9021, 9022

users = []    # each a dict: uid, password, and some of username, email, phone, phone_id, auth
tokens = {}   # token -> user
codes = {}    # phone -> the code last sent to it
data = {}     # (product_key, device_sn) -> items, each with its ts


class CloudError(Exception):
    def __init__(self, code, message, status=400):
        super().__init__(message)
        self.code, self.message, self.status = code, message, status


def require(body, *keys):
    for key in keys:
        if not isinstance(body.get(key), str) or not body[key]:
            raise CloudError(INVALID_PARAM, "missing " + key)
    return [body[key] for key in keys]


def find(key, value):
    return next((user for user in users if user.get(key) == value), None)


def check_free(key, value):
    if find(key, value):
        raise CloudError(USER_EXISTS, key + " already taken")


def use_code(phone, code):
    if codes.get(phone) != code:
        raise CloudError(INVALID_VERIFY_CODE, "wrong verify code")
    del codes[phone]


def session(user):
    token = secrets.token_hex(16)
    tokens[token] = user
    return {"uid": user["uid"], "token": token}


def new_user(**fields):
    user = dict(fields, uid=uuid.uuid4().hex)
    users.append(user)
    return user


def send_code(body, user):
    phone, = require(body, "phone")
    codes[phone] = "%06d" % random.randrange(1000000)
    print("SMS to %s: your verify code is %s" % (phone, codes[phone]), flush=True)
    return {}


def create_user(body, user):
    if "phone_id" in body:
        phone_id, = require(body, "phone_id")
        return session(find("phone_id", phone_id) or new_user(phone_id=phone_id))
    if "authData" in body:
        auth = body["authData"] if isinstance(body["authData"], dict) else {}
        src, uid, _ = require(auth, "src", "uid", "token")
        return session(find("auth", (src, uid)) or new_user(auth=(src, uid)))
    if "phone" in body:
        phone, password, code = require(body, "phone", "password", "code")
        check_free("phone", phone)
        use_code(phone, code)
        return session(new_user(phone=phone, password=password))
    key = "email" if "email" in body else "username"
    name, password = require(body, key, "password")
    check_free(key, name)
    return session(new_user(password=password, **{key: name}))


def login(body, user):
    name, password = require(body, "username", "password")
    for user in users:
        if name in (user.get("username"), user.get("phone"), user.get("email")) \
                and user.get("password") == password:
            return session(user)
    raise CloudError(WRONG_PASSWORD, "wrong username or password")


def change_user(body, user):
    if "old_pwd" in body:
        old, new = require(body, "old_pwd", "new_pwd")
        if user.get("password") != old:
            raise CloudError(WRONG_PASSWORD, "wrong old password")
        user["password"] = new
    elif "phone" in body:
        phone, code = require(body, "phone", "code")
        password = require(body, "password")[0] if "password" in body else None
        check_free("phone", phone)
        use_code(phone, code)
        user["phone"] = phone
        if password:
            user["password"] = password
    elif "email" in body:
        email, = require(body, "email")
        check_free("email", email)
        user["email"] = email
    else:
        username, password = require(body, "username", "password")
        check_free("username", username)
        user.update(username=username, password=password)
    return {"uid": user["uid"], "updatedAt": int(time.time())}


def reset_password(body, user):
    if "email" in body:
        email, = require(body, "email")
        if not find("email", email):
            raise CloudError(USER_NOT_FOUND, "no user with that email")
        print("Mail to %s: follow the link in this mail to reset your password" % email, flush=True)
        return {}
    phone, code, new = require(body, "phone", "code", "new_pwd")
    user = find("phone", phone)
    if not user:
        raise CloudError(USER_NOT_FOUND, "no user with that phone")
    use_code(phone, code)
    user["password"] = new
    return {}


def save_data(body, user):
    key = tuple(require(body, "product_key", "device_sn"))
    items = body.get("data")
    if not isinstance(items, list) or not all(isinstance(item, dict) for item in items):
        raise CloudError(INVALID_PARAM, "data must be a list of objects")
    now = int(time.time())
    data.setdefault(key, []).extend(dict(item, ts=item.get("ts", now)) for item in items)
    return {}


def load_data(query, user):
    try:
        key = (query["product_key"][0], query["device_sn"][0])
        start, end, limit, skip = (int(query[name][0]) for name in ("start_ts", "end_ts", "limit", "skip"))
    except (KeyError, ValueError):
        raise CloudError(INVALID_PARAM, "product_key, device_sn, start_ts, end_ts, limit and skip are needed")
    items = sorted((item for item in data.get(key, []) if start <= item["ts"] <= end), key=lambda item: item["ts"])
    return {"data": items[skip:skip + limit]}


# (method, path) -> (handler, whether it needs a user's token, the success status)
ROUTES = {
    ("POST", "/app/codes"): (send_code, False, 201),
    ("POST", "/app/users"): (create_user, False, 201),
    ("POST", "/app/login"): (login, False, 200),
    ("PUT", "/app/users"): (change_user, True, 200),
    ("POST", "/app/reset_password"): (reset_password, False, 200),
    ("POST", "/bt/data"): (save_data, True, 201),
    ("GET", "/bt/data"): (load_data, True, 200),
}


class Handler(BaseHTTPRequestHandler):
    def handle_one(self):
        url = urlsplit(self.path)
        status, answer = 200, {}
        try:
            route = ROUTES.get((self.command, url.path))
            if not route:
                raise CloudError(INVALID_PARAM, "no such path", 404)
            handler, needs_user, status = route
            user = None
            if needs_user:
                user = tokens.get(self.headers.get("X-Gizwits-User-token"))
                if user is None:
                    raise CloudError(INVALID_TOKEN, "unknown token")
            if self.command == "GET":
                request = parse_qs(url.query)
            else:
                # Read as JSON whatever the Content-Type says.
                raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
                try:
                    request = json.loads(raw or b"{}")
                except ValueError:
                    raise CloudError(INVALID_PARAM, "body is not JSON")
                if not isinstance(request, dict):
                    raise CloudError(INVALID_PARAM, "body is not a JSON object")
            answer = handler(request, user)
        except CloudError as error:
            status, answer = error.status, {"error_code": error.code, "error_message": error.message}
        body = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = handle_one


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = HTTPServer(("127.0.0.1", port), Handler)
    print("cloud server replacement listening on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
