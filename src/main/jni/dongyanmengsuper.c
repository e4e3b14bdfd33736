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

static int levels[2] = {2, 2}, dealer = -1, state = 10, waiting, area[4];
static U8 deck[108], hand[4][NC], bottom[8], played[4][NC], lastPlayed[4][NC], selected[NC];
static int count[4], playedLen[4], lastLen[4], hints[NC], dealt, selCount, hintCount;
static int lightPlayer = -1, hua, lightStrength; /* declarer, button 0..5, strength */
/* current trick: leader, plays made (4 = finished, still shown), winner so far */
static int lead, plays, winner = -1, lastLead = -1, score, levelsUp, playing, over;

static int min2(int a, int b) { return a < b ? a : b; }
/* a round is going from its first card (state 11) until its end (19); 10 is before a deal */
static int going(void) { return state != 10 && state != 19; }
static int levelRank(void) { return levels[dealer < 0 ? 0 : dealer & 1]; }
static int trumpSuit(void) { return lightPlayer >= 0 && hua < 4 ? hua : -1; }
static int rank(int c) { return (c - 1) % 13 + 2; }
static int suit(int c) { return c > 52 ? 4 : (c - 1) / 13; }
/* effective suit: 0..3, or 4 for trump */
static int effSuit(int c) { return c > 52 || rank(c) == levelRank() || suit(c) == trumpSuit() ? 4 : suit(c); }
/* rank inside the effective suit; adjacent values make tractors */
static int value(int c)
{
	int r, l = levelRank();
	if (c > 52) return c - 37;
	r = rank(c);
	if (r == l) return trumpSuit() < 0 || suit(c) == trumpSuit() ? 15 : 14;
	return r > l ? r - 1 : r;
}
static int key(int c) { return effSuit(c) == 4 ? 100 + value(c) : value(c); }
static int order(int c) { return effSuit(c) * 200 + value(c) * 4 + suit(c); }
static int points(int c) { int r = rank(c); return c > 52 ? 0 : r == 5 ? 5 : r == 10 || r == 13 ? 10 : 0; }
static int sumPoints(const U8 *x, int n) { int s = 0; while (n--) s += points(x[n]); return s; }

static void sortCards(U8 *a, int n)
{
	int i, j;
	U8 t;
	for (i = 1; i < n; i++)
		for (j = i; j > 0 && order(a[j - 1]) > order(a[j]); j--)
			t = a[j], a[j] = a[j - 1], a[j - 1] = t;
}
/* cards of effective suit s, sorted */
static int suitCards(const U8 *x, int n, int s, U8 *o)
{
	int i, m = 0;
	for (i = 0; i < n; i++)
		if (effSuit(x[i]) == s) o[m++] = x[i];
	sortCards(o, m);
	return m;
}
static int copies(int p, int c)
{
	int i, k = 0;
	for (i = 0; i < count[p]; i++) k += hand[p][i] == c;
	return k;
}
static int holds(const U8 *h, int n, const U8 *x, int m)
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
static void removeCards(int p, const U8 *x, int n)
{
	int i, j;
	for (i = 0; i < n; i++) {
		for (j = 0; hand[p][j] != x[i]; j++);
		hand[p][j] = hand[p][--count[p]];
	}
}

/* Split one suit's cards into components, biggest first (then highest). Pairs are equal
   bytes; runs of pairs with adjacent values are chained greedily from the top. */
static int components(const U8 *x, int n, Cp *o)
{
	U8 a[NC], pr[NC];
	char u[NC] = {0};
	int i, j, k, m = 0, q = 0;
	Cp t, *c;
	memcpy(a, x, n);
	sortCards(a, n);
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
static int pairs(const U8 *x, int n, int *run)
{
	Cp o[NC];
	int m = components(x, n, o), i, p = 0;
	for (i = 0; i < m; i++) p += o[i].sz / 2;
	*run = m ? o[0].sz / 2 : 0;
	return p;
}

/* follow check for player p against the current lead: 0, -3, -4 or -5 */
static int followCheck(int p, const U8 *x, int m)
{
	U8 h[NC], s[NC];
	const U8 *l = played[lead];
	int n = playedLen[lead], S = effSuit(l[0]), hn, sn, lpr, lr, hp, hr, sp, sr;
	if (m != n) return -5;
	hn = suitCards(hand[p], count[p], S, h);
	sn = suitCards(x, m, S, s);
	if (sn < min2(hn, n)) return -3;
	lpr = pairs(l, n, &lr);
	hp = pairs(h, hn, &hr);
	sp = pairs(s, sn, &sr);
	if (sp < min2(lpr, hp) || (lr > 1 && min2(lr, hr) > 1 && sr < min2(lr, hr))) return -4;
	return 0;
}
/* lead check: -2 mixed suits; a multi-part lead that players 1..3 can beat in some part is
   cut to its smallest beaten part (returns 1) */
static int leadCheck(const U8 *x, int m)
{
	Cp o[NC], q[NC];
	U8 h[NC];
	int i, j, p, n, k, s = effSuit(x[0]), b = -1;
	for (i = 1; i < m; i++)
		if (effSuit(x[i]) != s) return -2;
	n = components(x, m, o);
	if (n < 2) return 0;
	for (p = 1; p < 4; p++) {
		k = components(h, suitCards(hand[p], count[p], s, h), q);
		for (i = 0; i < n; i++)
			for (j = 0; j < k; j++)
				if (q[j].sz >= o[i].sz && q[j].top > o[i].top && i > b) b = i;
	}
	if (b < 0) return 0;
	memcpy(selected, o[b].b, selCount = o[b].sz);
	return 1;
}
/* does play x beat the winning play w: same shape, led suit or trump, higher top */
static int beats(const U8 *x, const U8 *w, int n)
{
	Cp a[NC], b[NC];
	int i, s = effSuit(x[0]), na, nb;
	for (i = 1; i < n; i++)
		if (effSuit(x[i]) != s) return 0;
	if (s != effSuit(played[lead][0]) && s != 4) return 0;
	na = components(x, n, a);
	nb = components(w, n, b);
	if (na != nb) return 0;
	for (i = 0; i < na; i++)
		if (a[i].sz != b[i].sz) return 0;
	return a[0].top > b[0].top;
}

static void play(int p, const U8 *x, int n)
{
	memcpy(played[p], x, n);
	sortCards(played[p], n);
	playedLen[p] = n;
	removeCards(p, x, n);
	if (!plays) lead = winner = p;
	else if (beats(played[p], played[winner], n)) winner = p;
	plays++;
}
/* close the finished trick: points to the attackers, copy to the last trick; unless keep,
   clear it and let the winner lead */
static void settle(int keep)
{
	int i;
	if ((winner & 1) != (dealer & 1))
		for (i = 0; i < 4; i++) score += sumPoints(played[i], playedLen[i]);
	memcpy(lastPlayed, played, sizeof lastPlayed);
	memcpy(lastLen, playedLen, sizeof lastLen);
	lastLead = lead;
	if (keep) return;
	lead = winner;
	plays = 0;
	memset(playedLen, 0, sizeof playedLen);
}
static void endRound(void)
{
	Cp o[NC];
	int d = dealer & 1, up;
	settle(1);
	if ((winner & 1) != d) {
		components(played[lead], playedLen[lead], o);
		score += sumPoints(bottom, 8) * (o[0].sz > 1 ? 4 : 2);
	}
	if (score < 80) {
		up = score ? score < 40 ? 2 : 1 : 3;
		levels[d] = min2(14, levels[d] + up);
		dealer = (dealer + 2) % 4;
		levelsUp = d ? -up : up;
	} else {
		up = (score - 80) / 40;
		levels[!d] = min2(14, levels[!d] + up);
		dealer = (dealer + 1) % 4;
		levelsUp = d ? (up ? up : 1) : -up;
	}
	state = 19;
	playing = 0;
	over = 1;
}

/* choosing cards: lower cost goes first; give = feed points to the winning partner */
static int cost(int c, int give) { return key(c) + points(c) * (give ? -12 : 3); }
static void fillCheapest(const U8 *a, int n, char *u, int g, U8 *o, int *m, int want)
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
static int takeRun(const U8 *a, int n, char *u, int k, int t, int g, U8 *o, int *m)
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
static int chooseLead(int p, U8 *o)
{
	U8 a[NC];
	Cp c[NC], b = {0};
	int s, i, k, v, bv = -1;
	for (s = 0; s < 5; s++) {
		k = components(a, suitCards(hand[p], count[p], s, a), c);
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
	int n = playedLen[lead], S, hn, rn = 0, tn, m = 0, nl, g, wt, ws, k, lr, hr, lpr, hp, t, i;
	if (!plays || plays == 4) return chooseLead(p, o);
	S = effSuit(played[lead][0]);
	hn = suitCards(hand[p], count[p], S, h);
	nl = components(played[lead], n, lc);
	k = lc[0].sz / 2;
	components(played[winner], n, wc);
	wt = wc[0].top;
	ws = effSuit(played[winner][0]);
	g = winner == (p + 2) % 4;
	if (hn >= n) {
		if (!g && nl == 1 && ws == S && takeRun(h, hn, u, k, wt, 0, o, &m)) return n;
		lpr = pairs(played[lead], n, &lr);
		hp = pairs(h, hn, &hr);
		t = min2(lr, hr);
		if (lr > 1 && t > 1) takeRun(h, hn, u, t, -1, g, o, &m);
		while (m / 2 < min2(lpr, hp) && takeRun(h, hn, u, 1, -1, g, o, &m));
		fillCheapest(h, hn, u, g, o, &m, n);
		return n;
	}
	if (!hn && S < 4 && !g && nl == 1) {
		for (t = i = 0; i < 4; i++) t += sumPoints(played[i], playedLen[i]);
		tn = suitCards(hand[p], count[p], 4, tr);
		if ((t || n > 1 || tn > 6) && takeRun(tr, tn, v, k, ws == 4 ? wt : -1, 0, o, &m)) return n;
	}
	memcpy(o, h, m = hn);
	for (i = 0; i < count[p]; i++)
		if (effSuit(hand[p][i]) != S) r[rn++] = hand[p][i];
	fillCheapest(r, rn, v, g, o, &m, n);
	return n;
}

static int toMove(void) { return !playing ? -1 : plays == 4 ? winner : (lead + plays) % 4; }
static int allPlayed(void) { return !(count[0] | count[1] | count[2] | count[3]); }
/* computer players move until it is player 0's turn or the round ends */
static int computersPlay(void)
{
	U8 b[NC];
	int p;
	if (!playing) return over;
	if (plays == 4) settle(0);
	while ((p = toMove()) != 0) {
		play(p, b, choose(p, b));
		if (plays == 4) {
			if (allPlayed()) return endRound(), 1;
			if (!winner) break;
			settle(0);
		}
	}
	return 0;
}
static int checkPlayer0(void)
{
	if (toMove() != 0 || selCount < 1 || !holds(hand[0], count[0], selected, selCount)) return -1;
	return plays % 4 ? followCheck(0, selected, selCount) : leadCheck(selected, selCount);
}
static int playPlayer0(void)
{
	if (checkPlayer0() < 0) return 0;
	if (plays == 4) settle(0);
	play(0, selected, selCount);
	selCount = 0;
	if (plays == 4 && allPlayed()) return endRound(), 1;
	return 0;
}
static int findHint(void)
{
	U8 b[NC];
	char u[NC] = {0};
	int i, j, n;
	hintCount = 0;
	if (toMove() != 0) return 0;
	sortCards(hand[0], count[0]);
	n = choose(0, b);
	for (i = 0; i < n; i++) {
		for (j = 0; u[j] || hand[0][j] != b[i]; j++);
		u[j] = 1;
		hints[hintCount++] = j;
	}
	return hintCount > 0;
}

/* declaring: shown card and strength of button i for player p */
static int lightCard(int i) { return i < 4 ? i * 13 + levelRank() - 1 : 49 + i; }
static int strength(int p, int i)
{
	int k = copies(p, lightCard(i));
	return i < 4 ? k : k == 2 ? i - 1 : 0;
}
static int canLight(int i) { return (state == 11 || state == 12) && i >= 0 && i < 6 && strength(0, i) > lightStrength; }
/* computer p declares with a level card of a long suit; never over its own team */
static void computerLight(int p)
{
	int i, j, s, len, bs = 0, bi = -1, bl = 0;
	U8 c;
	if (lightPlayer >= 0 && (lightPlayer & 1) == (p & 1)) return;
	for (i = 0; i < 6; i++) {
		if ((s = strength(p, i)) <= lightStrength) continue;
		for (len = j = 0; j < count[p]; j++)
			c = hand[p][j], len += i < 4 ? suit(c) == i : c > 52 || rank(c) == levelRank();
		if (len < (i < 4 ? 3 : 5) || len * (s > 1 ? 5 : 4) < count[p]) continue;
		if (s > bs || (s == bs && len > bl)) bs = s, bi = i, bl = len;
	}
	if (bi >= 0) lightPlayer = p, hua = bi, lightStrength = bs;
}
static int dealOne(void)
{
	int p;
	if (dealt >= 100) return 0;
	p = ((dealer < 0 ? 0 : dealer) + dealt) % 4;
	hand[p][count[p]++] = deck[dealt++];
	if (p) computerLight(p);
	return 1;
}
static void clearRound(void)
{
	memset(hand, 0, sizeof hand);
	memset(count, 0, sizeof count);
	memset(bottom, 0, sizeof bottom);
	memset(playedLen, 0, sizeof playedLen);
	memset(lastLen, 0, sizeof lastLen);
	selCount = hintCount = dealt = plays = score = levelsUp = playing = over = waiting = lightStrength = hua = 0;
	lightPlayer = winner = lastLead = -1;
}
static void bury(int p, const U8 *x)
{
	removeCards(p, x, 8);
	memcpy(bottom, x, 8);
	state = 17;
	playing = 1;
	lead = dealer;
	plays = 0;
}

/* JNI wrappers */
#define J(r, n) JNIEXPORT r JNICALL Java_com_lemon_play_supertractor_MainUI_##n
#define E JNIEnv *e, jobject t

static void writeBytes(JNIEnv *e, jbyteArray a, const U8 *x, int n)
{
	if (!a) return;
	(*e)->SetByteArrayRegion(e, a, 0, min2(n, (*e)->GetArrayLength(e, a)), (const jbyte *)x);
}

J(jint, GetImgIndex)(E, jbyte c) { return c > 0 && c < 55 ? c - 1 : -1; }
J(void, InitData)(E) { if (!going()) clearRound(), state = 10; }
J(void, SetCanPaint)(E, jint x, jint y, jint w, jint h) { area[0] = x, area[1] = y, area[2] = w, area[3] = h; }
J(void, SetState)(E, jint s) { state = s; }
J(jint, GetState)(E) { return state; }
J(void, SetUpNum)(E, jint a, jint b, jint z)
{
	if (going()) return;
	levels[0] = a < 2 || a > 14 ? 2 : a;
	levels[1] = b < 2 || b > 14 ? 2 : b;
	dealer = z >= 0 && z < 4 ? z : -1;
}
J(jboolean, IsBegined)(E) { return going(); }
J(jint, GetUpNum0)(E) { return levels[0]; }
J(jint, GetUpNum1)(E) { return levels[1]; }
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
	sortCards(hand[0], count[0]);
	for (i = 0; i < count[0]; i++) g[effSuit(hand[0][i])]++;
	writeBytes(e, a, hand[0], count[0]);
	if (k) (*e)->SetIntArrayRegion(e, k, 0, min2(5, (*e)->GetArrayLength(e, k)), g);
}
J(jint, GetCurBitPeopleIndex)(E) { return plays ? winner : -1; }
J(void, Clear)(E) { clearRound(); }
J(jbyte, GetCurLightZhuCard)(E) { return lightPlayer < 0 ? 0 : lightCard(hua); }
J(jboolean, UserLight)(E, jint i)
{
	if (!canLight(i)) return 0;
	lightPlayer = 0, hua = i, lightStrength = strength(0, i);
	return 1;
}
J(void, DaDi)(E)
{
	if (dealt < 100 || playing) return;
	if (dealer < 0) dealer = lightPlayer < 0 ? 0 : lightPlayer;
	if (count[dealer] != 25) return;
	memcpy(hand[dealer] + 25, bottom, 8);
	count[dealer] = 33;
	state = dealer ? 15 : 16;
}
J(void, GetDiCards)(E, jbyteArray a) { writeBytes(e, a, bottom, 8); }
J(jboolean, HasLighted)(E) { return lightPlayer >= 0; }
J(jboolean, IsLightDouble)(E) { return lightStrength > 1; }
J(jint, GetZhuangIndex)(E) { return dealer; }
J(void, PeopleKou)(E)
{
	if (!dealer && count[0] == 33 && selCount == 8 && holds(hand[0], 33, selected, 8)) bury(0, selected), selCount = 0;
}
J(jboolean, IsPeople0CanLight)(E, jint i) { return canLight(i); }
J(jint, PeopleCanChu)(E, jint i) { return checkPlayer0(); }
J(jboolean, ChuPai)(E) { return computersPlay(); }
J(jboolean, ChuPai2)(E, jint i) { return playPlayer0(); }
J(jint, GetCurScore)(E) { return levelsUp; }
J(jboolean, IsWaiting)(E) { return waiting; }
J(void, SetIsWaiting)(E, jboolean w) { waiting = w; }
J(jint, GetChuPaiIndex)(E) { return plays & 3; }
J(jint, GetScore)(E) { return score; }
J(jint, GetCardCount)(E, jint p) { return p >= 0 && p < 4 ? count[p] : 0; }
J(void, Kou)(E)
{
	U8 x[8];
	char u[NC] = {0};
	int m = 0;
	if (dealer < 1 || count[dealer] != 33) return;
	fillCheapest(hand[dealer], 33, u, 0, x, &m, 8);
	bury(dealer, x);
}
J(jint, GetBakFirstChuPockerSize)(E) { return lastLead < 0 ? 0 : lastLen[lastLead]; }
J(jint, GetBakChuCards)(E, jint p, jbyteArray a)
{
	if (p < 0 || p > 3) return 0;
	writeBytes(e, a, lastPlayed[p], lastLen[p]);
	return lastLen[p];
}
J(void, SetSelPokers)(E, jbyteArray a, jint n)
{
	selCount = a ? min2(min2(n, NC), (*e)->GetArrayLength(e, a)) : 0;
	if (selCount < 0) selCount = 0;
	if (selCount) (*e)->GetByteArrayRegion(e, a, 0, selCount, (jbyte *)selected);
}
J(jint, GetTiShiIndex)(E, jintArray a)
{
	if (a) (*e)->SetIntArrayRegion(e, a, 0, min2(hintCount, (*e)->GetArrayLength(e, a)), (const jint *)hints);
	return hintCount;
}
J(jboolean, GetTiShi)(E, jint i) { return findHint(); }
J(jint, GetLightPeopleIndex)(E) { return lightPlayer; }
J(jint, GetLightHuaIndex)(E) { return hua; }
J(jboolean, PutFirstOneCard)(E)
{
	state = 11;
	dealt = 0;
	memcpy(bottom, deck + 100, 8);
	return dealOne();
}
J(jboolean, PutOneCard)(E) { return dealOne(); }
J(void, GetPaiBytes)(E, jbyteArray a, jint n) {}
J(jint, GetFirstChuPockerSize)(E) { return plays ? playedLen[lead] : 0; }
J(jint, GetChuCards)(E, jint p, jbyteArray a)
{
	if (p < 0 || p > 3) return 0;
	writeBytes(e, a, played[p], playedLen[p]);
	return playedLen[p];
}
