/* Game engine behind MainUI's native methods: two-deck, four-player trick game with trump
   declaring, burying the bottom, play rules, computer players and scoring.
   Card byte = image index + 1: suit*13 + rank-2 + 1 (suits spade, heart, club, diamond;
   rank 2..14), 53 small joker, 54 big joker, 0 no card. One game per process. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef unsigned char U8;
#define NC 36
#define BIG (1 << 30)

typedef struct { int sz, top; U8 b[NC]; } Cp; /* single (sz 1), pair (2) or tractor (2k) */

static int lv[2] = {2, 2}, zh = -1, st = 10, begun, waiting, area[4];
static U8 deck[108], hand[4][NC], di[8], pl[4][NC], bk[4][NC], sel[NC];
static int cnt[4], plen[4], bklen[4], tip[NC], dealt, nsel, ntip;
static int lp = -1, hua, lstr;            /* declarer, button 0..5, strength */
/* current trick: leader, plays made (4 = finished, still shown), winner so far */
static int lead, np, win = -1, bklead = -1, score, cur, playing, over;

static int mn(int a, int b) { return a < b ? a : b; }
static int lvl(void) { return lv[zh < 0 ? 0 : zh & 1]; }
static int tsuit(void) { return lp >= 0 && hua < 4 ? hua : -1; }
static int rk(int c) { return (c - 1) % 13 + 2; }
static int su(int c) { return c > 52 ? 4 : (c - 1) / 13; }
/* effective suit: 0..3, or 4 for trump */
static int es(int c) { return c > 52 || rk(c) == lvl() || su(c) == tsuit() ? 4 : su(c); }
/* rank inside the effective suit; adjacent values make tractors */
static int val(int c)
{
	int r, l = lvl();
	if (c > 52) return c - 37;
	r = rk(c);
	if (r == l) return tsuit() < 0 || su(c) == tsuit() ? 15 : 14;
	return r > l ? r - 1 : r;
}
static int key(int c) { return es(c) == 4 ? 100 + val(c) : val(c); }
static int ord(int c) { return es(c) * 200 + val(c) * 4 + su(c); }
static int pts(int c) { int r = rk(c); return c > 52 ? 0 : r == 5 ? 5 : r == 10 || r == 13 ? 10 : 0; }
static int tpts(const U8 *x, int n) { int s = 0; while (n--) s += pts(x[n]); return s; }

static void srt(U8 *a, int n)
{
	int i, j;
	U8 t;
	for (i = 1; i < n; i++)
		for (j = i; j > 0 && ord(a[j - 1]) > ord(a[j]); j--)
			t = a[j], a[j] = a[j - 1], a[j - 1] = t;
}
/* cards of effective suit s, sorted */
static int sub(const U8 *x, int n, int s, U8 *o)
{
	int i, m = 0;
	for (i = 0; i < n; i++)
		if (es(x[i]) == s) o[m++] = x[i];
	srt(o, m);
	return m;
}
static int hold(int p, int c)
{
	int i, k = 0;
	for (i = 0; i < cnt[p]; i++) k += hand[p][i] == c;
	return k;
}
static int has(const U8 *h, int n, const U8 *x, int m)
{
	char u[NC] = {0};
	int i, j;
	for (i = 0; i < m; i++) {
		for (j = 0; j < n && (u[j] || h[j] != x[i]); j++);
		if (j == n) return 0;
		u[j] = 1;
	}
	return 1;
}
static void rmv(int p, const U8 *x, int n)
{
	int i, j;
	for (i = 0; i < n; i++) {
		for (j = 0; hand[p][j] != x[i]; j++);
		hand[p][j] = hand[p][--cnt[p]];
	}
}

/* Split one suit's cards into components, biggest first (then highest). Pairs are equal
   bytes; runs of pairs with adjacent values are chained greedily from the top. */
static int dec(const U8 *x, int n, Cp *o)
{
	U8 a[NC], pr[NC];
	char u[NC] = {0};
	int i, j, k, m = 0, q = 0;
	Cp t, *c;
	memcpy(a, x, n);
	srt(a, n);
	for (i = n - 1; i >= 0; i--)
		if (i && a[i] == a[i - 1]) pr[q++] = a[i--];
		else o[m].sz = 1, o[m].top = key(a[i]), o[m++].b[0] = a[i];
	for (i = 0; i < q; i++) {
		if (u[i]) continue;
		c = o + m++;
		c->sz = 0;
		c->top = k = key(pr[i]);
		for (j = i; j < q;) {
			u[j] = 1;
			c->b[c->sz++] = pr[j];
			c->b[c->sz++] = pr[j];
			k--;
			for (j = i + 1; j < q && (u[j] || key(pr[j]) != k); j++);
		}
	}
	for (i = 1; i < m; i++)
		for (j = i; j > 0 && (o[j].sz > o[j - 1].sz || (o[j].sz == o[j - 1].sz && o[j].top > o[j - 1].top)); j--)
			t = o[j], o[j] = o[j - 1], o[j - 1] = t;
	return m;
}
/* number of pairs; *run = longest run of pairs */
static int prof(const U8 *x, int n, int *run)
{
	Cp o[NC];
	int m = dec(x, n, o), i, p = 0;
	for (i = 0; i < m; i++) p += o[i].sz / 2;
	*run = m ? o[0].sz / 2 : 0;
	return p;
}

/* follow check for player p against the current lead: 0, -3, -4 or -5 */
static int fol(int p, const U8 *x, int m)
{
	U8 h[NC], s[NC];
	const U8 *l = pl[lead];
	int n = plen[lead], S = es(l[0]), hn, sn, lpr, lr, hp, hr, sp, sr;
	if (m != n) return -5;
	hn = sub(hand[p], cnt[p], S, h);
	sn = sub(x, m, S, s);
	if (sn < mn(hn, n)) return -3;
	lpr = prof(l, n, &lr);
	hp = prof(h, hn, &hr);
	sp = prof(s, sn, &sr);
	if (sp < mn(lpr, hp) || (lr > 1 && mn(lr, hr) > 1 && sr < mn(lr, hr))) return -4;
	return 0;
}
/* lead check: -2 mixed suits; a multi-part lead that players 1..3 can beat in some part is
   cut to its smallest beaten part (returns 1) */
static int lck(const U8 *x, int m)
{
	Cp o[NC], q[NC];
	U8 h[NC];
	int i, j, p, n, k, s = es(x[0]), b = -1;
	for (i = 1; i < m; i++)
		if (es(x[i]) != s) return -2;
	n = dec(x, m, o);
	if (n < 2) return 0;
	for (p = 1; p < 4; p++) {
		k = dec(h, sub(hand[p], cnt[p], s, h), q);
		for (i = 0; i < n; i++)
			for (j = 0; j < k; j++)
				if (q[j].sz >= o[i].sz && q[j].top > o[i].top && i > b) b = i;
	}
	if (b < 0) return 0;
	memcpy(sel, o[b].b, nsel = o[b].sz);
	return 1;
}
/* does play x beat the winning play w: same shape, led suit or trump, higher top */
static int beats(const U8 *x, const U8 *w, int n)
{
	Cp a[NC], b[NC];
	int i, s = es(x[0]), na, nb;
	for (i = 1; i < n; i++)
		if (es(x[i]) != s) return 0;
	if (s != es(pl[lead][0]) && s != 4) return 0;
	na = dec(x, n, a);
	nb = dec(w, n, b);
	if (na != nb) return 0;
	for (i = 0; i < na; i++)
		if (a[i].sz != b[i].sz) return 0;
	return a[0].top > b[0].top;
}

static void put(int p, const U8 *x, int n)
{
	memcpy(pl[p], x, n);
	srt(pl[p], n);
	plen[p] = n;
	rmv(p, x, n);
	if (!np) lead = win = p;
	else if (beats(pl[p], pl[win], n)) win = p;
	np++;
}
/* close the finished trick: points to the attackers, copy to the last trick; unless keep,
   clear it and let the winner lead */
static void settle(int keep)
{
	int i;
	if ((win & 1) != (zh & 1))
		for (i = 0; i < 4; i++) score += tpts(pl[i], plen[i]);
	memcpy(bk, pl, sizeof bk);
	memcpy(bklen, plen, sizeof bklen);
	bklead = lead;
	if (keep) return;
	lead = win;
	np = 0;
	memset(plen, 0, sizeof plen);
}
static void endround(void)
{
	Cp o[NC];
	int d = zh & 1, up;
	settle(1);
	if ((win & 1) != d) {
		dec(pl[lead], plen[lead], o);
		score += tpts(di, 8) * (o[0].sz > 1 ? 4 : 2);
	}
	if (score < 80) {
		up = score ? score < 40 ? 2 : 1 : 3;
		lv[d] = mn(14, lv[d] + up);
		zh = (zh + 2) % 4;
		cur = d ? -up : up;
	} else {
		up = (score - 80) / 40;
		lv[!d] = mn(14, lv[!d] + up);
		zh = (zh + 1) % 4;
		cur = d ? (up ? up : 1) : -up;
	}
	st = 19;
	playing = 0;
	over = 1;
}

/* choosing cards: lower cost goes first; give = feed points to the winning partner */
static int cost(int c, int give) { return key(c) + pts(c) * (give ? -12 : 3); }
static void fill(const U8 *a, int n, char *u, int g, U8 *o, int *m, int want)
{
	int i, j, c, b, bc;
	while (*m < want) {
		for (b = -1, bc = BIG, i = 0; i < n; i++) {
			if (u[i]) continue;
			c = cost(a[i], g);
			for (j = 0; !g && j < n; j++)
				if (j != i && !u[j] && a[j] == a[i]) c += 15;
			if (c < bc) bc = c, b = i;
		}
		if (b < 0) return;
		u[b] = 1;
		o[(*m)++] = a[b];
	}
}
/* from sorted pool a take the cheapest k adjacent pairs (one card if k is 0) whose top key
   is above t; appends to o, returns whether found */
static int run(const U8 *a, int n, char *u, int k, int t, int g, U8 *o, int *m)
{
	int pi[NC], bi[NC], ci[NC], q = 0, i, j, l, c, bc = BIG, K = k ? k : 1;
	for (i = 0; i < n; i++)
		if (!u[i] && (!k || (i + 1 < n && !u[i + 1] && a[i] == a[i + 1]))) pi[q++] = k ? i++ : i;
	for (i = 0; i < q; i++) {
		if (key(a[pi[i]]) <= t) continue;
		ci[0] = pi[i];
		c = cost(a[pi[i]], g);
		for (l = 1; l < K; l++) {
			for (j = 0; j < q && key(a[pi[j]]) != key(a[pi[i]]) - l; j++);
			if (j == q) break;
			ci[l] = pi[j];
			c += cost(a[pi[j]], g);
		}
		if (l == K && c < bc) bc = c, memcpy(bi, ci, sizeof bi);
	}
	if (bc == BIG) return 0;
	for (l = 0; l < K; l++) {
		u[bi[l]] = 1;
		o[(*m)++] = a[bi[l]];
		if (k) u[bi[l] + 1] = 1, o[(*m)++] = a[bi[l]];
	}
	return 1;
}
/* lead: tractor, else pair (non-trump first), else highest non-trump single, else trump */
static int leadch(int p, U8 *o)
{
	U8 a[NC];
	Cp c[NC], b = {0};
	int s, i, k, v, bv = -1;
	for (s = 0; s < 5; s++) {
		k = dec(a, sub(hand[p], cnt[p], s, a), c);
		for (i = 0; i < k; i++) {
			v = (c[i].sz > 2 ? 4000 : c[i].sz > 1 ? 2000 : 0) + (s < 4) * 1000 + c[i].sz * 20 + c[i].top;
			if (v > bv) bv = v, b = c[i];
		}
	}
	memcpy(o, b.b, b.sz);
	return b.sz;
}
/* a legal play for p: lead, win cheaply, feed a winning partner, or play low */
static int choose(int p, U8 *o)
{
	U8 h[NC], r[NC], tr[NC];
	char u[NC] = {0}, v[NC] = {0};
	Cp lc[NC], wc[NC];
	int n = plen[lead], S, hn, rn = 0, tn, m = 0, nl, g, wt, ws, k, lr, hr, lpr, hp, t, i;
	if (!np || np == 4) return leadch(p, o);
	S = es(pl[lead][0]);
	hn = sub(hand[p], cnt[p], S, h);
	nl = dec(pl[lead], n, lc);
	k = lc[0].sz / 2;
	dec(pl[win], n, wc);
	wt = wc[0].top;
	ws = es(pl[win][0]);
	g = win == (p + 2) % 4;
	if (hn >= n) {
		if (!g && nl == 1 && ws == S && run(h, hn, u, k, wt, 0, o, &m)) return n;
		lpr = prof(pl[lead], n, &lr);
		hp = prof(h, hn, &hr);
		t = mn(lr, hr);
		if (lr > 1 && t > 1) run(h, hn, u, t, -1, g, o, &m);
		while (m / 2 < mn(lpr, hp) && run(h, hn, u, 1, -1, g, o, &m));
		fill(h, hn, u, g, o, &m, n);
		return n;
	}
	if (!hn && S < 4 && !g && nl == 1) {
		for (t = i = 0; i < 4; i++) t += tpts(pl[i], plen[i]);
		tn = sub(hand[p], cnt[p], 4, tr);
		if ((t || n > 1 || tn > 6) && run(tr, tn, v, k, ws == 4 ? wt : -1, 0, o, &m)) return n;
	}
	memcpy(o, h, m = hn);
	for (i = 0; i < cnt[p]; i++)
		if (es(hand[p][i]) != S) r[rn++] = hand[p][i];
	fill(r, rn, v, g, o, &m, n);
	return n;
}

static int tomove(void) { return !playing ? -1 : np == 4 ? win : (lead + np) % 4; }
static int done(void) { return !(cnt[0] | cnt[1] | cnt[2] | cnt[3]); }
/* computer players move until it is player 0's turn or the round ends */
static int step(void)
{
	U8 b[NC];
	int p;
	if (!playing) return over;
	if (np == 4) settle(0);
	while ((p = tomove()) != 0) {
		put(p, b, choose(p, b));
		if (np == 4) {
			if (done()) return endround(), 1;
			if (!win) break;
			settle(0);
		}
	}
	return 0;
}
static int chk0(void)
{
	if (tomove() != 0 || nsel < 1 || !has(hand[0], cnt[0], sel, nsel)) return -1;
	return np % 4 ? fol(0, sel, nsel) : lck(sel, nsel);
}
static int play0(void)
{
	if (chk0() < 0) return 0;
	if (np == 4) settle(0);
	put(0, sel, nsel);
	nsel = 0;
	if (np == 4 && done()) return endround(), 1;
	return 0;
}
static int tishi(void)
{
	U8 b[NC];
	char u[NC] = {0};
	int i, j, n;
	ntip = 0;
	if (tomove() != 0) return 0;
	srt(hand[0], cnt[0]);
	n = choose(0, b);
	for (i = 0; i < n; i++) {
		for (j = 0; u[j] || hand[0][j] != b[i]; j++);
		u[j] = 1;
		tip[ntip++] = j;
	}
	return ntip > 0;
}

/* declaring: shown card and strength of button i for player p */
static int lcard(int i) { return i < 4 ? i * 13 + lvl() - 1 : 49 + i; }
static int strg(int p, int i)
{
	int k = hold(p, lcard(i));
	return i < 4 ? k : k == 2 ? i - 1 : 0;
}
static int canl(int i) { return (st == 11 || st == 12) && i >= 0 && i < 6 && strg(0, i) > lstr; }
/* computer p declares with a level card of a long suit; never over its own team */
static void ailight(int p)
{
	int i, j, s, len, bs = 0, bi = -1, bl = 0;
	U8 c;
	if (lp >= 0 && (lp & 1) == (p & 1)) return;
	for (i = 0; i < 6; i++) {
		if ((s = strg(p, i)) <= lstr) continue;
		for (len = j = 0; j < cnt[p]; j++)
			c = hand[p][j], len += i < 4 ? su(c) == i : c > 52 || rk(c) == lvl();
		if (len < (i < 4 ? 3 : 5) || len * (s > 1 ? 5 : 4) < cnt[p]) continue;
		if (s > bs || (s == bs && len > bl)) bs = s, bi = i, bl = len;
	}
	if (bi >= 0) lp = p, hua = bi, lstr = bs;
}
static int deal1(void)
{
	int p;
	if (dealt >= 100) return 0;
	p = ((zh < 0 ? 0 : zh) + dealt) % 4;
	hand[p][cnt[p]++] = deck[dealt++];
	if (p) ailight(p);
	return 1;
}
static void clr(void)
{
	memset(hand, 0, sizeof hand);
	memset(cnt, 0, sizeof cnt);
	memset(di, 0, sizeof di);
	memset(plen, 0, sizeof plen);
	memset(bklen, 0, sizeof bklen);
	nsel = ntip = dealt = np = score = cur = playing = over = waiting = lstr = hua = 0;
	lp = win = bklead = -1;
}
static void bury(int p, const U8 *x)
{
	rmv(p, x, 8);
	memcpy(di, x, 8);
	st = 17;
	playing = 1;
	lead = zh;
	np = 0;
}

/* JNI wrappers */
#define J(r, n) JNIEXPORT r JNICALL Java_com_lemon_play_supertractor_MainUI_##n
#define E JNIEnv *e, jobject t

static void wb(JNIEnv *e, jbyteArray a, const U8 *x, int n)
{
	if (!a) return;
	(*e)->SetByteArrayRegion(e, a, 0, mn(n, (*e)->GetArrayLength(e, a)), (const jbyte *)x);
}

J(jint, GetImgIndex)(E, jbyte c) { return c > 0 && c < 55 ? c - 1 : -1; }
J(void, InitData)(E) { clr(); st = 10; }
J(void, SetCanPaint)(E, jint x, jint y, jint w, jint h) { area[0] = x, area[1] = y, area[2] = w, area[3] = h; }
J(void, SetState)(E, jint s) { st = s; }
J(jint, GetState)(E) { return st; }
J(void, SetUpNum)(E, jint a, jint b, jint z)
{
	lv[0] = a < 2 || a > 14 ? 2 : a;
	lv[1] = b < 2 || b > 14 ? 2 : b;
	zh = z >= 0 && z < 4 ? z : -1;
}
J(jboolean, IsBegined)(E) { return begun; }
J(jint, GetUpNum0)(E) { return lv[0]; }
J(jint, GetUpNum1)(E) { return lv[1]; }
J(void, RandCard)(E)
{
	static int seeded;
	int i, j;
	U8 c;
	if (!seeded) srand(time(0)), seeded = 1;
	for (i = 0; i < 108; i++) deck[i] = i % 54 + 1;
	for (i = 107; i > 0; i--) j = rand() % (i + 1), c = deck[i], deck[i] = deck[j], deck[j] = c;
}
J(void, GetCards)(E, jbyteArray a, jintArray k)
{
	jint g[5] = {0};
	int i;
	srt(hand[0], cnt[0]);
	for (i = 0; i < cnt[0]; i++) g[es(hand[0][i])]++;
	wb(e, a, hand[0], cnt[0]);
	if (k) (*e)->SetIntArrayRegion(e, k, 0, mn(5, (*e)->GetArrayLength(e, k)), g);
}
J(jint, GetCurBitPeopleIndex)(E) { return np ? win : -1; }
J(void, Clear)(E) { clr(); }
J(jbyte, GetCurLightZhuCard)(E) { return lp < 0 ? 0 : lcard(hua); }
J(jboolean, UserLight)(E, jint i)
{
	if (!canl(i)) return 0;
	lp = 0, hua = i, lstr = strg(0, i);
	return 1;
}
J(void, DaDi)(E)
{
	if (dealt < 100 || playing) return;
	if (zh < 0) zh = lp < 0 ? 0 : lp;
	if (cnt[zh] != 25) return;
	memcpy(hand[zh] + 25, di, 8);
	cnt[zh] = 33;
	st = zh ? 15 : 16;
}
J(void, GetDiCards)(E, jbyteArray a) { wb(e, a, di, 8); }
J(jboolean, HasLighted)(E) { return lp >= 0; }
J(jboolean, IsLightDouble)(E) { return lstr > 1; }
J(jint, GetZhuangIndex)(E) { return zh; }
J(void, PeopleKou)(E)
{
	if (!zh && cnt[0] == 33 && nsel == 8 && has(hand[0], 33, sel, 8)) bury(0, sel), nsel = 0;
}
J(jboolean, IsPeople0CanLight)(E, jint i) { return canl(i); }
J(jint, PeopleCanChu)(E, jint i) { return chk0(); }
J(jboolean, ChuPai)(E) { return step(); }
J(jboolean, ChuPai2)(E, jint i) { return play0(); }
J(jint, GetCurScore)(E) { return cur; }
J(jboolean, IsWaiting)(E) { return waiting; }
J(void, SetIsWaiting)(E, jboolean w) { waiting = w; }
J(jint, GetChuPaiIndex)(E) { return np & 3; }
J(jint, GetScore)(E) { return score; }
J(jint, GetCardCount)(E, jint p) { return p >= 0 && p < 4 ? cnt[p] : 0; }
J(void, Kou)(E)
{
	U8 x[8];
	char u[NC] = {0};
	int m = 0;
	if (zh < 1 || cnt[zh] != 33) return;
	fill(hand[zh], 33, u, 0, x, &m, 8);
	bury(zh, x);
}
J(jint, GetBakFirstChuPockerSize)(E) { return bklead < 0 ? 0 : bklen[bklead]; }
J(jint, GetBakChuCards)(E, jint p, jbyteArray a)
{
	if (p < 0 || p > 3) return 0;
	wb(e, a, bk[p], bklen[p]);
	return bklen[p];
}
J(void, SetSelPokers)(E, jbyteArray a, jint n)
{
	nsel = a ? mn(mn(n, NC), (*e)->GetArrayLength(e, a)) : 0;
	if (nsel < 0) nsel = 0;
	if (nsel) (*e)->GetByteArrayRegion(e, a, 0, nsel, (jbyte *)sel);
}
J(jint, GetTiShiIndex)(E, jintArray a)
{
	if (a) (*e)->SetIntArrayRegion(e, a, 0, mn(ntip, (*e)->GetArrayLength(e, a)), (const jint *)tip);
	return ntip;
}
J(jboolean, GetTiShi)(E, jint i) { return tishi(); }
J(jint, GetLightPeopleIndex)(E) { return lp; }
J(jint, GetLightHuaIndex)(E) { return hua; }
J(jboolean, PutFirstOneCard)(E)
{
	st = 11;
	begun = 1;
	dealt = 0;
	memcpy(di, deck + 100, 8);
	return deal1();
}
J(jboolean, PutOneCard)(E) { return deal1(); }
J(void, GetPaiBytes)(E, jbyteArray a, jint n) {}
J(jint, GetFirstChuPockerSize)(E) { return np ? plen[lead] : 0; }
J(jint, GetChuCards)(E, jint p, jbyteArray a)
{
	if (p < 0 || p > 3) return 0;
	wb(e, a, pl[p], plen[p]);
	return plen[p];
}
