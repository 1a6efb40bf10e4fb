# Stand-in for the app's backend, which can't be had here: in-memory, stdlib only, seeded from seed.json.
import json
import os
import random
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/api/v3"
TYPES = [("ai_tool", "AI 工具"), ("ai_feature", "AI 特色"), ("skills", "Skills"),
         ("open_source", "开源项目"), ("tutorial", "教程")]
PLATFORMS = [("trae", "TRAE"), ("deepseek_harness", "DeepSeek Harness"), ("claude", "Claude")]
WORK_FORMS = ("software", "video", "hardware")
REALNAME_METHODS = ("id_card", "phone_triple", "third_party")
RNG = random.SystemRandom()
LOCK = threading.RLock()
ACTIONS = {}  # (name, action) -> (handler, needs_login)


class Fail(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def need(ok, code, msg):
    if not ok:
        raise Fail(code, msg)


def now_ms():
    return int(time.time() * 1000)


def now_str():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def as_int(v, default=None):
    try:
        return default if isinstance(v, bool) else int(str(v).strip())
    except (TypeError, ValueError):
        return default


def text(v):
    return "" if v is None else str(v).strip()


def bearer(raw):
    raw = text(raw)
    return raw[7:].strip() if raw.lower().startswith("bearer ") else raw


def key_list(v, allowed, what):
    items = v.split(",") if isinstance(v, str) else v
    need(isinstance(items, list), 400, f"{what} 格式错误")
    keys = [text(k) for k in items if text(k)]
    bad = [k for k in keys if k not in dict(allowed)]
    need(not bad, 400, f"未知的 {what}: {','.join(bad)}")
    return ",".join(dict.fromkeys(keys))


def page_of(rows, d):
    page, size = max(as_int(d.get("page"), 0), 0), min(max(as_int(d.get("size"), 20), 1), 100)
    return rows[page * size:(page + 1) * size]


class Store:
    def __init__(self, seed):
        self.users, self.by_phone, self.tokens, self.sms = {}, {}, {}, {}
        self.contents, self.comments, self.notices, self.reports = {}, [], [], []
        self.likes, self.collects, self.follows = set(), set(), set()
        self.next_id = {"user": 1, "content": 1, "comment": 1, "notice": 1, "report": 1}
        for u in seed.get("users", []):
            self.add_user(u["phone"], u["nickname"], u.get("id"), u.get("avatar", ""))
        for c in seed.get("contents", []):
            it = self.blank_item(as_int(c.get("user_id"), 1))
            it.update({k: v for k, v in c.items() if k in it and k not in ("id", "user_id")})
            it.update(id=self.new_id("content"), status=c.get("status", "online"))
            self.contents[it["id"]] = it

    def new_id(self, kind):
        self.next_id[kind] += 1
        return self.next_id[kind] - 1

    def add_user(self, phone, nickname, uid=None, avatar=""):
        uid = uid or self.new_id("user")
        self.next_id["user"] = max(self.next_id["user"], uid + 1)
        self.users[uid] = {"id": uid, "phone": phone, "nickname": nickname, "avatar": avatar,
                           "password": None, "realnameStatus": "", "realnameMethod": ""}
        self.by_phone[phone] = uid
        return self.users[uid]

    def blank_item(self, uid):
        return {"id": 0, "kind": "resource", "title": "", "summary": "", "body": "",
                "type_keys": "", "platform_keys": "", "source": "user", "work_form": "",
                "ai_percent": 0, "ai_note": "", "author_name": self.users.get(uid, {}).get("nickname", ""),
                "user_id": uid, "like_count": 0, "collect_count": 0, "view_count": 0,
                "status": "pending", "reject_reason": "", "cover": "", "video_url": "",
                "create_time": now_str()}

    def user_for(self, headers):
        for name in ("Authorization", "AADV-APP-TK"):
            token = bearer(headers.get(name))
            sess = self.tokens.get(token) if token else None
            if sess and sess[1] > now_ms():
                return self.users.get(sess[0])
        return None

    def notify(self, uid, ntype, title, body):
        self.notices.append({"id": self.new_id("notice"), "user_id": uid, "type": ntype,
                             "title": title, "body": body, "read": False, "create_time": now_str()})

    def item(self, d, key, me=None, any_status=False):
        cid = as_int(d.get(key))
        need(cid is not None, 400, f"{key} 无效")
        it = self.contents.get(cid)
        visible = it and (any_status or it["status"] == "online" or (me and it["user_id"] == me["id"]))
        need(visible, 404, "内容不存在")
        return it


def out_item(it):
    return dict(it, user_id=str(it["user_id"]))


def out_profile(u):
    return {"profile": {k: (str(u[k]) if k == "id" else u[k]) for k in
                        ("id", "phone", "nickname", "avatar", "realnameStatus", "realnameMethod")}}


# ---- plain endpoints: handler(store, user, body, headers) -> data of the outer envelope ----

def sms_send(st, me, body, headers):
    phone = text(body.get("phone"))
    need(phone, 400, "手机号不能为空")
    st.sms[phone] = code = f"{RNG.randrange(1000000):06d}"
    print(f"SMS code for {phone}: {code}", flush=True)
    return True


def login(st, me, body, headers):
    ltype, params = text(body.get("type")), body.get("params") or {}
    need(isinstance(params, dict), 400, "params 格式错误")
    if ltype == "CustomerSmsCode":
        phone, code = text(params.get("phone")), text(params.get("code"))
        need(phone and code and st.sms.get(phone) == code, 401, "验证码错误")
        del st.sms[phone]
        uid = st.by_phone.get(phone)
        user = st.users[uid] if uid else st.add_user(phone, "用户" + phone[-4:])
    elif ltype == "CustomerAccount":
        user = st.users.get(st.by_phone.get(text(params.get("account"))))
        need(user and user["password"] and user["password"] == text(params.get("password")),
             401, "账号或密码错误")
    else:
        raise Fail(400, f"不支持的登录方式: {ltype}")
    token, expires = "%032x" % RNG.getrandbits(128), now_ms() + 30 * 86400 * 1000
    st.tokens[token] = (user["id"], expires)
    return {"token": token, "expires": expires, "type": ltype, "access_version": 1,
            "user": {"id": str(user["id"]), "phone": user["phone"], "nickname": user["nickname"]}}


def modify_pwd(st, me, body, headers):
    need(me, 401, "请先登录")
    new = text(body.get("newPwd"))
    need(new, 400, "新密码不能为空")
    need("confirmPwd" not in body or text(body.get("confirmPwd")) == new, 400, "两次输入的密码不一致")
    need(not me["password"] or "oldPwd" not in body or text(body.get("oldPwd")) == me["password"],
         400, "原密码错误")
    if "smsCode" in body:
        need(text(body.get("phone")) in ("", me["phone"]), 400, "手机号与当前账号不符")
        need(st.sms.get(me["phone"]) == text(body.get("smsCode")), 400, "验证码错误")
        del st.sms[me["phone"]]
    me["password"] = new
    return True


def logout(st, me, body, headers):
    for name in ("Authorization", "AADV-APP-TK"):
        st.tokens.pop(bearer(headers.get(name)), None)
    return True


# ---- data sources for /actions/invoke: handler(store, user, data) -> inner data ----

def action(name, act, login_needed=True):
    def register(fn):
        ACTIONS[(name, act)] = (fn, login_needed)
        return fn
    return register


def newest(rows):
    return sorted(rows, key=lambda it: it["id"], reverse=True)


@action("content", "list", False)
def content_list(st, me, d):
    kind, tk, pk = text(d.get("kind")), text(d.get("typeKey")), text(d.get("platformKey"))
    rows = [it for it in st.contents.values() if it["status"] == "online"
            and (not kind or it["kind"] == kind)
            and (not tk or tk in it["type_keys"].split(","))
            and (not pk or pk in it["platform_keys"].split(","))]
    return {"list": [out_item(it) for it in page_of(newest(rows), d)]}


@action("content", "detail", False)
def content_detail(st, me, d):
    it = st.item(d, "id", me)
    it["view_count"] += 1
    return {"content": out_item(it)}


def apply_fields(it, d, creating):
    if creating or "title" in d:
        it["title"] = text(d.get("title"))
        need(it["title"], 400, "标题不能为空")
    for src, dst in (("summary", "summary"), ("body", "body"), ("aiNote", "ai_note"),
                     ("cover", "cover"), ("videoUrl", "video_url")):
        if src in d:
            it[dst] = text(d.get(src))
    if "typeKeys" in d:
        it["type_keys"] = key_list(d.get("typeKeys"), TYPES, "typeKeys")
    if "platformKeys" in d:
        it["platform_keys"] = key_list(d.get("platformKeys"), PLATFORMS, "platformKeys")
    if "workForm" in d or (creating and it["kind"] == "work"):
        it["work_form"] = text(d.get("workForm"))
        need(it["work_form"] in WORK_FORMS, 400, "workForm 须为 software/video/hardware")
    if "aiPercent" in d:
        it["ai_percent"] = as_int(d.get("aiPercent"), -1)
        need(0 <= it["ai_percent"] <= 100, 400, "aiPercent 须为 0-100 的整数")


@action("content", "create")
def content_create(st, me, d):
    it = st.blank_item(me["id"])
    it["kind"] = text(d.get("kind")) or "resource"
    need(it["kind"] in ("resource", "work"), 400, "kind 须为 resource 或 work")
    apply_fields(it, d, True)
    it["id"] = st.new_id("content")
    st.contents[it["id"]] = it
    return {"content": out_item(it)}


@action("content", "update")
def content_update(st, me, d):
    it = st.item(d, "id", me)
    need(it["user_id"] == me["id"], 403, "只能修改自己的内容")
    draft = dict(it)
    apply_fields(draft, d, False)
    it.update(draft, status="pending", reject_reason="")
    return {"content": out_item(it)}


@action("content", "my")
def content_my(st, me, d):
    kind, status = text(d.get("kind")), text(d.get("status"))
    rows = [it for it in st.contents.values() if it["user_id"] == me["id"]
            and (not kind or it["kind"] == kind) and (not status or it["status"] == status)]
    return {"list": [out_item(it) for it in page_of(newest(rows), d)]}


@action("review", "list")
def review_list(st, me, d):
    rows = [it for it in st.contents.values() if it["status"] == "pending"]
    return {"list": [out_item(it) for it in page_of(rows, d)]}


@action("review", "approve")
def review_approve(st, me, d):
    it = st.item(d, "id", any_status=True)
    need(it["status"] == "pending", 400, "该内容不在待审核状态")
    it.update(status="online", reject_reason="")
    st.notify(it["user_id"], "review", "审核通过", f"你发布的《{it['title']}》已通过审核")
    return {"content": out_item(it)}


@action("review", "reject")
def review_reject(st, me, d):
    it, reason = st.item(d, "id", any_status=True), text(d.get("reason"))
    need(it["status"] == "pending", 400, "该内容不在待审核状态")
    need(reason, 400, "请填写驳回原因")
    it.update(status="rejected", reject_reason=reason)
    st.notify(it["user_id"], "review", "审核未通过", f"你发布的《{it['title']}》未通过审核，原因：{reason}")
    return {"content": out_item(it)}


def toggle(st, me, d, bag, field):
    it = st.item(d, "contentId", me)
    key = (me["id"], it["id"])
    active = key not in bag
    (bag.add if active else bag.discard)(key)
    it[field] = max(it[field] + (1 if active else -1), 0)
    return {"active": active, field: it[field]}


action("interaction", "like")(lambda st, me, d: toggle(st, me, d, st.likes, "like_count"))
action("interaction", "collect")(lambda st, me, d: toggle(st, me, d, st.collects, "collect_count"))


@action("interaction", "follow")
def follow(st, me, d):
    target = as_int(d.get("targetUid"))
    need(target in st.users, 404, "用户不存在")
    need(target != me["id"], 400, "不能关注自己")
    if (me["id"], target) not in st.follows:
        st.follows.add((me["id"], target))
        st.notify(target, "follow", "新的关注", f"{me['nickname']} 关注了你")
    return {"active": True}


@action("interaction", "comment")
def comment(st, me, d):
    it, body = st.item(d, "contentId", me), text(d.get("content"))
    need(body, 400, "评论内容不能为空")
    c = {"id": st.new_id("comment"), "content_id": it["id"], "user_id": str(me["id"]),
         "author_name": me["nickname"], "content": body, "create_time": now_str()}
    st.comments.append(c)
    if it["user_id"] != me["id"]:
        st.notify(it["user_id"], "interaction", "新评论", f"{me['nickname']} 评论了《{it['title']}》：{body}")
    return {"comment": c}


@action("interaction", "comments", False)
def comments(st, me, d):
    it = st.item(d, "contentId", me)
    rows = [{k: c[k] for k in ("id", "author_name", "content", "create_time")}
            for c in st.comments if c["content_id"] == it["id"]]
    return {"list": page_of(rows, d)}


@action("notification", "list")
def notice_list(st, me, d):
    ntype = text(d.get("type"))
    rows = [{k: n[k] for k in ("id", "type", "title", "body", "read", "create_time")}
            for n in reversed(st.notices) if n["user_id"] == me["id"] and (not ntype or n["type"] == ntype)]
    return {"list": page_of(rows, d)}


@action("notification", "unread")
def notice_unread(st, me, d):
    return {"count": sum(1 for n in st.notices if n["user_id"] == me["id"] and not n["read"])}


@action("notification", "read")
def notice_read(st, me, d):
    mine = [n for n in st.notices if n["user_id"] == me["id"]]
    if text(d.get("id")):
        mine = [n for n in mine if n["id"] == as_int(d.get("id"))]
        need(mine, 404, "通知不存在")
    for n in mine:
        n["read"] = True
    return notice_unread(st, me, d)


@action("report", "create")
def report_create(st, me, d):
    it, reason, note = st.item(d, "contentId", any_status=True), text(d.get("reason")), text(d.get("note"))
    need(reason, 400, "请选择举报原因")
    r = {"id": st.new_id("report"), "content_id": it["id"], "user_id": str(me["id"]),
         "reason": reason, "note": note, "create_time": now_str()}
    st.reports.append(r)
    print(f"report {r['id']} on content {it['id']}: reason={reason} note={note}", flush=True)
    return {"report": r}


action("dict", "all", False)(lambda st, me, d: {
    "types": [{"key": k, "label": v} for k, v in TYPES],
    "platforms": [{"key": k, "label": v} for k, v in PLATFORMS]})
action("user", "profile")(lambda st, me, d: out_profile(me))
action("user", "followStats")(lambda st, me, d: {
    "following": sum(1 for a, _ in st.follows if a == me["id"]),
    "followers": sum(1 for _, b in st.follows if b == me["id"])})


@action("user", "update")
def user_update(st, me, d):
    if "nickname" in d:
        need(text(d.get("nickname")), 400, "昵称不能为空")
        me["nickname"] = text(d.get("nickname"))
    if "avatar" in d:
        me["avatar"] = text(d.get("avatar"))
    return out_profile(me)


@action("user", "realname")
def user_realname(st, me, d):
    method = text(d.get("method"))
    need(method in REALNAME_METHODS, 400, "method 须为 id_card/phone_triple/third_party")
    need(me["realnameStatus"] != "verified", 400, "已完成实名认证")
    me.update(realnameStatus="pending", realnameMethod=method)
    return out_profile(me)


def invoke(st, me, body, headers):
    name, act, d = text(body.get("name")), text(body.get("action")), body.get("data") or {}
    resp = {"req_id": "%016x" % RNG.getrandbits(64), "error_code": 0, "error_msg": "ok",
            "time": now_str(), "data": {}}
    try:
        need(isinstance(d, dict), 400, "data 须为对象")
        fn, login_needed = ACTIONS.get((name, act), (None, False))
        need(fn, 404, f"未知的数据源操作: {name}/{act}")
        need(me or not login_needed, 401, "请先登录")
        resp["data"] = fn(st, me, d)
    except Fail as e:
        resp.update(error_code=e.code, error_msg=e.msg)
    return resp


ROUTES = {"/sms/send": sms_send, "/access/login": login, "/access/modify/pwd": modify_pwd,
          "/access/logout": logout, "/actions/invoke": invoke}


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, *args):
        pass

    def do_GET(self):
        body = {}
        for k, vs in parse_qs(urlsplit(self.path).query, keep_blank_values=True).items():
            body[k] = vs[0]
            if vs[0][:1] in ("{", "["):  # e.g. data= / params= passed as JSON text
                try:
                    body[k] = json.loads(vs[0])
                except ValueError:
                    pass
        self.answer(body)

    def do_POST(self):
        raw = self.rfile.read(as_int(self.headers.get("Content-Length"), 0))
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
        except (ValueError, UnicodeDecodeError):
            body = None
        self.answer(body)

    def answer(self, body):
        path = urlsplit(self.path).path.rstrip("/")
        route, label = path[len(PREFIX):] if path.startswith(PREFIX + "/") else None, ""
        with LOCK:
            try:
                need(route in ROUTES, 404, f"unknown path {path}")
                need(isinstance(body, dict), 400, "请求体须为 JSON 对象")
                if route == "/actions/invoke":
                    label = f" {text(body.get('name'))}/{text(body.get('action'))}"
                data = ROUTES[route](self.store, self.store.user_for(self.headers), body, self.headers)
                out = {"code": 1000, "message": "ok", "data": data}
            except Fail as e:
                out = {"code": e.code, "message": e.msg, "data": None}
        inner = isinstance(out["data"], dict) and "error_code" in out["data"]
        print(f"{self.command} {path}{label} -> {out['data']['error_code'] if inner else out['code']}", flush=True)
        payload = json.dumps(out, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18006
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"listening on {port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
