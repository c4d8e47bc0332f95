#!/usr/bin/env python3
"""Stand-in for the remote API that the app calls; the real service can't be had here.

It answers GET /mobileapi/service1.asmx/<Method>?... over HTTPS with XML, as the activities read it,
and keeps its accounts, sessions, salts and OTPs in memory. Countries, states, districts and
ministries come from api_data.json beside it. An OTP is "sent" by writing a line to standard output,
which stands in for SMS and e-mail. Usage: api_server.py CERT.pem KEY.pem [PORT]
"""
import hashlib
import json
import os
import secrets
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

AUTH = 'iosws'
PREFIX = '/mobileapi/service1.asmx/'
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'api_data.json')) as f:
    DATA = json.load(f)

lock = threading.Lock()
sessions = set()
salts = {}      # mobile -> the last salt PingSalt gave
accounts = {}   # mobile -> account
user_codes = iter(range(1001, 10**9))


def sha256(text):
    return hashlib.sha256(text.encode('utf-8')).hexdigest()


def reply(**elements):
    body = ''.join(f'<{name}>{escape(str(value))}</{name}>' for name, value in elements.items())
    return f'<?xml version="1.0" encoding="utf-8"?>\n<Response>{body}</Response>'


def table(rows, code, name):
    body = ''.join(f'<Table><{code}>{escape(c)}</{code}><{name}>{escape(n)}</{name}></Table>'
                   for c, n in rows)
    return f'<?xml version="1.0" encoding="utf-8"?>\n<NewDataSet>{body}</NewDataSet>'


def send_otp(account):
    account['otp'] = f'{secrets.randbelow(10**6):06d}'
    print(f'OTP {account["otp"]} sent to mobile {account["mobile"]}', flush=True)


def ping(q):
    session = secrets.token_hex(16)
    sessions.add(session)
    return reply(sessionId=session)


def ping_salt(q):
    salt = secrets.token_hex(8)
    salts[q.get('mobile', '')] = salt
    return reply(sessionId=salt)


def sha256_password(q):
    return reply(Message=sha256(q.get('testPassword', '')))


def register_user(q):
    for field in ('Name', 'Gender', 'Email', 'Mobile', 'Password', 'countryCode'):
        if not q.get(field):
            return reply(Message=f'{field} is required')
    if q['Password'] != q.get('ConfirmPass'):
        return reply(Message='Password and Confirm password do not match')
    holder = next((a for a in accounts.values() if a['email'].lower() == q['Email'].lower()), None)
    if holder:
        if not holder['active']:
            send_otp(holder)
        return reply(Message='Someone already registered with this E-mail')
    if q['Mobile'] in accounts:
        return reply(Message='Someone already registered with this Mobile number')
    account = {'mobile': q['Mobile'], 'email': q['Email'], 'name': q['Name'], 'gender': q['Gender'],
               'password': q['Password'], 'code': next(user_codes), 'active': False}
    accounts[q['Mobile']] = account
    send_otp(account)
    return reply(Message='Successful')


def verify_otp(q):
    account = accounts.get(q.get('Mobile'))
    if not account or not account.get('otp') or q.get('OTP') != account['otp']:
        return reply(Message='Invalid OTP')
    account['active'] = True
    account['otp'] = None
    return reply(Message='Successful')


def user_login(q):
    mobile = q.get('UserId', '')
    account = accounts.get(mobile)
    if not account or mobile not in salts or q.get('Password') != sha256(account['password'] + salts[mobile]):
        return reply(Message='Wrong Password')
    if not account['active']:
        return reply(Message='User Not Activated')
    session = secrets.token_hex(16)
    sessions.add(session)
    return reply(Message=account['code'], sessionid=session, UserCode=account['code'], Mobile=mobile,
                 Gender=account['gender'])


def countries(q):
    return table(DATA['countries'], 'country_code', 'country_name')


def states(q):
    return table(DATA['states'].get(q.get('countryCode'), []), 'state_code', 'state_name')


def districts(q):
    return table(DATA['districts'].get(q.get('sttCode'), []), 'distcode', 'distname')


def org_codes(q):
    return table(DATA['ministries'] if q.get('type') == 'min' else [], 'org_code', 'org_name')


# method -> (handler, needs auth, needs a session from Ping)
METHODS = {
    'Ping': (ping, True, False),
    'PingSalt': (ping_salt, True, False),
    'SHA256Password': (sha256_password, False, False),
    'RegisterUser': (register_user, True, True),
    'VeriFyOTP': (verify_otp, True, False),
    'UserLogin': (user_login, True, False),
    'getCountries': (countries, True, True),
    'getStates': (states, True, True),
    'getDist': (districts, True, True),
    'getOrgCode': (org_codes, True, True),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        method = METHODS.get(url.path[len(PREFIX):]) if url.path.startswith(PREFIX) else None
        if not method:
            self.send_error(404)
            return
        handler, needs_auth, needs_session = method
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        with lock:
            if needs_auth and q.get('auth') != AUTH:
                body = reply(Message='Invalid auth')
            elif needs_session and q.get('SID') not in sessions:
                body = reply(Message='Invalid session')
            else:
                body = handler(q)
        data = body.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print(f'{self.command} {urlsplit(self.path).path}', flush=True)


def main():
    cert, key = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print(f'serving on 127.0.0.1:{port}', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
