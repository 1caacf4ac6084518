// Stand-in for the app's server-side storage: JSON record collections and the few generic operations the routes use.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates a route template against the request. A template is JSON: a string starting with "@" is an
 * operation, "${path}" is replaced by a request value (or one answered earlier in the template), key "*"
 * merges its value into the object (or stands for the whole answer when not an object), keys starting
 * with "_" stay out of the answer, keys starting with "!" are route settings.
 * Operations: "@list C terms.. options.. [>field]", "@get C .." (absent: the call fails), "@get? C .."
 * (absent: "" or null), "@none C terms.." (present: the call fails), "@count C terms.. options..",
 * "@delete C terms..", "@insert C idFields [fields..] steps..", "@update C keyTerm [fields..] steps.." and
 * "@update? .." (no record: no failure). C is a collection, or "${F}": the objects of request array F.
 * Terms: "a" (record a = request a), "a=b", "a=b|X" (ignored when request b is empty or X), "a:const",
 * "a!const", "a~b" (contains request b; ignored when empty), "a>b" (numeric, or times); "&" joins, "/" alternates.
 * List options, applied in the order written: each=F (one row per element of F), page=KEY[/cursor][<]
 * (after, or with "<" before, the row whose KEY is the cursor, default beginId) or page=# (offset),
 * join=C:local[=foreign] (fill missing fields, also in nested arrays), nest=C:local[=foreign]:field (all
 * matches; local, from the row or else the request, may list keys with "," or "-"),
 * one=C:local[=foreign]:field, copy=dst:src,.., group=C:key:field, pack=F:a,b,.. (F = [{a,b,..}]),
 * ">field[|default]" (pick), time=F, sort=R:v=f,v=-f,..
 * (by field f, "-" descending, chosen by request R's value v), keep=terms / drop=terms (rows that match /
 * don't), count=dst:C[:terms] (how many records of C match; C may be "${field}" of the row),
 * has=dst:C:terms[+terms..] (1 when records of C meet each of the terms, else 0), sum=dst:expr[:F[:terms]]
 * (the number expr, like "a*b-c/100", summed over the elements of array F that match terms, or the row
 * itself without F; F is looked up like a value, else it is a collection). In these terms and values a
 * name reads the row (for sum: the element first) before the request.
 * Insert/update steps: the list options above plus split=F (one record per element of request F),
 * file=src[:dst] (Base64 picture to an uploaded file URL), mul=dst:a*b (sums over arrays),
 * add=arr:req, del=arr:req, name:const (with ${..}), "^" (insert first).
 * Ids are new numbers ("+id": one per record).
 * "@case terms?value.. default": the value after the first terms met by the request and earlier answers.
 */
class Store {
	static final String PIC_HOST = "http://picture.appserver.example";
	private static final Pattern ATOM = Pattern.compile("^([\\w.]+)([:!~=>]?)(.*)$");
	private static final Pattern VAR = Pattern.compile("\\$\\{([\\w.]+)\\}");
	private static final Pattern OPTION = Pattern.compile("^(each|page|join|nest|one|copy|group|pack|split|file|time|add|del|mul|sort|keep|drop|count|has|sum)=.*");

	static class Fail extends RuntimeException {
	}

	interface Lookup {
		JsonElement get(String path);
	}

	static final class Ctx implements Lookup {
		final JsonObject req;
		final Deque<JsonObject> outs = new ArrayDeque<JsonObject>();

		Ctx(JsonObject req) {
			this.req = req;
		}

		public JsonElement get(String path) {
			JsonElement v = path(req, path);
			if (v != null) return v;
			for (JsonObject o : outs) {
				v = path(o, path);
				if (v != null) return v;
			}
			return null;
		}
	}

	final Map<String, List<JsonObject>> db = new LinkedHashMap<String, List<JsonObject>>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicLong nextId = new AtomicLong(900001);

	List<JsonObject> table(String name) {
		List<JsonObject> t = db.get(name);
		if (t == null) db.put(name, t = new ArrayList<JsonObject>());
		return t;
	}

	String newId() {
		return String.valueOf(nextId.getAndIncrement());
	}

	String saveFile(byte[] data) {
		String name = "/upload/" + newId() + ".jpg";
		files.put(name, data);
		return PIC_HOST + name;
	}

	JsonObject first(String coll, String field, String value) {
		for (JsonObject r : table(coll)) if (str(path(r, field)).equals(value)) return r;
		return null;
	}

	// ---------------------------------------------------------------- templates

	JsonElement eval(JsonElement t, Ctx c) {
		if (t.isJsonPrimitive() && t.getAsJsonPrimitive().isString()) {
			String s = t.getAsString();
			return s.startsWith("@") ? op(s.substring(1).trim().split("\\s+"), c) : subst(s, c);
		}
		if (t.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : t.getAsJsonArray()) a.add(eval(x, c));
			return a;
		}
		if (!t.isJsonObject()) return t;
		JsonObject out = new JsonObject();
		c.outs.push(out);
		try {
			for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
				if (e.getKey().startsWith("!")) continue;
				JsonElement v = eval(e.getValue(), c);
				if (!e.getKey().equals("*")) out.add(e.getKey(), v);
				else if (v.isJsonObject()) for (Map.Entry<String, JsonElement> m : v.getAsJsonObject().entrySet()) out.add(m.getKey(), m.getValue());
				else return v;
			}
		} finally {
			c.outs.pop();
		}
		for (String k : new ArrayList<String>(out.keySet())) if (k.startsWith("_")) out.remove(k);
		return out;
	}

	static JsonElement subst(String s, Lookup c) {
		Matcher m = VAR.matcher(s);
		if (m.matches()) {
			JsonElement v = c.get(m.group(1));
			return v == null ? new JsonPrimitive("") : v.deepCopy();
		}
		StringBuffer sb = new StringBuffer();
		m.reset();
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(str(c.get(m.group(1)))));
		m.appendTail(sb);
		return new JsonPrimitive(sb.toString());
	}

	// ---------------------------------------------------------------- operations

	private JsonElement op(String[] tok, Ctx c) {
		String op = tok[0];
		if (op.equals("case")) {
			JsonObject known = c.req.deepCopy();
			for (JsonObject o : c.outs) for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!known.has(e.getKey())) known.add(e.getKey(), e.getValue());
			for (int i = 1; i < tok.length; i++) {
				int q = tok[i].lastIndexOf('?');
				if (q < 0 || term(known, tok[i].substring(0, q), c)) return subst(tok[i].substring(q + 1), c);
			}
			return new JsonPrimitive("");
		}
		List<JsonObject> coll = tok[1].startsWith("${") ? objects(subst(tok[1], c)) : table(tok[1]);
		List<String> terms = new ArrayList<String>(), steps = new ArrayList<String>();
		String pick = null;
		boolean insert = op.equals("insert"), update = op.startsWith("update");
		for (int i = insert || update ? 3 : 2; i < tok.length; i++) {
			if (tok[i].startsWith(">")) pick = tok[i].substring(1);
			else if (OPTION.matcher(tok[i]).matches() || tok[i].equals("^") || ((insert || update) && tok[i].contains(":"))) steps.add(tok[i]);
			else terms.add(tok[i]);
		}
		if (insert) return pick(insert(coll, tok[2], terms, steps, c), pick);
		if (update) {
			List<JsonObject> rows = filter(coll, Collections.singletonList(tok[2]), c);
			if (rows.isEmpty()) {
				if (op.equals("update?")) return JsonNull.INSTANCE;
				throw new Fail();
			}
			for (JsonObject row : rows) {
				for (String f : terms) {
					JsonElement v = c.get(f);
					if (v != null) row.add(f, v.deepCopy());
				}
				if (terms.isEmpty() && steps.isEmpty()) for (Map.Entry<String, JsonElement> e : c.req.entrySet()) row.add(e.getKey(), e.getValue().deepCopy());
				for (String s : steps) step(row, s, c.req, c);
			}
			return pick(rows.get(0).deepCopy(), pick);
		}
		List<JsonObject> rows = filter(coll, terms, c);
		if (op.equals("none")) {
			if (!rows.isEmpty()) throw new Fail();
			return new JsonPrimitive("");
		}
		if (op.equals("delete")) {
			final Set<JsonObject> gone = Collections.newSetFromMap(new IdentityHashMap<JsonObject, Boolean>());
			gone.addAll(rows);
			for (int i = coll.size() - 1; i >= 0; i--) if (gone.contains(coll.get(i))) coll.remove(i);
			return new JsonPrimitive(rows.size());
		}
		List<JsonObject> copies = new ArrayList<JsonObject>();
		for (JsonObject r : rows) copies.add(r.deepCopy());
		for (String s : steps) copies = listStep(copies, s, c);
		if (op.equals("count")) return new JsonPrimitive(copies.size());
		if (op.startsWith("get")) {
			if (copies.isEmpty() && op.equals("get")) throw new Fail();
			return pick(copies.isEmpty() ? null : copies.get(0), pick);
		}
		JsonArray out = new JsonArray();
		for (JsonObject r : copies) {
			JsonElement v = pick == null ? r : path(r, pick);
			if (v != null) out.add(v);
		}
		return out;
	}

	private JsonElement insert(List<JsonObject> coll, String ids, List<String> fields, List<String> steps, Ctx c) {
		List<JsonObject> sources = new ArrayList<JsonObject>();
		String split = null;
		for (String s : steps) if (s.startsWith("split=")) split = s.substring(6);
		if (split == null) sources.add(c.req.deepCopy());
		else {
			JsonElement arr = c.get(split);
			if (arr != null && arr.isJsonArray()) for (JsonElement e : arr.getAsJsonArray()) {
				JsonObject src = c.req.deepCopy();
				src.remove(split);
				if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) src.add(m.getKey(), m.getValue().deepCopy());
				sources.add(src);
			}
		}
		String shared = newId();
		JsonObject last = null;
		for (JsonObject src : sources) {
			JsonObject rec = new JsonObject();
			if (fields.isEmpty()) rec = src.deepCopy();
			else for (String f : fields) if (src.has(f)) rec.add(f, src.get(f).deepCopy());
			for (String s : steps) step(rec, s, src, c);
			for (String id : ids.split(",")) {
				if (id.equals("-")) continue;
				rec.addProperty(id.replace("+", ""), id.startsWith("+") ? newId() : shared);
			}
			if (steps.contains("^")) coll.add(0, rec);
			else coll.add(rec);
			last = rec;
		}
		if (last == null) throw new Fail();
		return last.deepCopy();
	}

	/** One insert/update step on a record; values come from the request (src) first, then the record, then earlier answers. */
	private void step(JsonObject rec, String s, JsonObject src, Ctx c) {
		int eq = s.indexOf('=');
		String name = eq < 0 ? "" : s.substring(0, eq), arg = eq < 0 ? "" : s.substring(eq + 1);
		if (s.equals("^") || name.equals("split")) return;
		if (name.equals("copy")) {
			for (String pair : arg.split(",")) {
				String[] p = pair.split(":");
				JsonElement v = find(p[1], src, rec, c);
				if (v != null) rec.add(p[0], v.deepCopy());
			}
		} else if (name.equals("mul")) {
			String[] p = arg.split("[:*]");
			List<String> a = vals(find(p[1], src, rec, c)), b = vals(find(p[2], src, rec, c));
			double v = 0;
			try {
				for (int i = 0; i < Math.min(a.size(), b.size()); i++) v += Double.parseDouble(a.get(i)) * Double.parseDouble(b.get(i));
				rec.addProperty(p[0], String.format(Locale.US, "%.2f", v));
			} catch (NumberFormatException ignored) {
			}
		} else if (name.equals("file")) {
			String[] p = arg.split(":");
			String dst = p.length > 1 ? p[1] : p[0];
			JsonElement v = path(src, p[0]);
			String text = str(v == null ? path(rec, p[0]) : v);
			if (!dst.equals(p[0])) rec.remove(p[0]);
			if (text.length() > 100 && text.matches("[A-Za-z0-9+/=\\s]+")) rec.addProperty(dst, saveFile(Base64.getMimeDecoder().decode(text)));
			else if (!text.isEmpty()) rec.addProperty(dst, text);
		} else if (name.equals("time")) {
			rec.addProperty(arg, now());
		} else if (name.equals("add") || name.equals("del")) {
			String[] p = arg.split(":");
			JsonArray a = rec.has(p[0]) && rec.get(p[0]).isJsonArray() ? rec.getAsJsonArray(p[0]) : new JsonArray();
			List<String> vs = vals(c.get(p[1]));
			JsonArray out = new JsonArray();
			for (JsonElement e : a) if (name.equals("add") || !vs.contains(str(e))) out.add(e);
			if (name.equals("add")) for (String v : vs) if (!vals(out).contains(v)) out.add(v);
			rec.add(p[0], out);
		} else if (eq < 0 || s.indexOf(':') < eq) {
			int colon = s.indexOf(':');
			rec.add(s.substring(0, colon), subst(s.substring(colon + 1), p -> find(p, src, rec, c)));
		} else {
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(rec);
			listStep(one, s, c);
		}
	}

	private List<JsonObject> listStep(List<JsonObject> rows, String s, Ctx c) {
		int eq = s.indexOf('=');
		String name = s.substring(0, eq), arg = s.substring(eq + 1);
		String[] p = arg.split(":");
		if (name.equals("each")) {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows) {
				if (!r.has(arg)) continue;
				for (JsonObject e : objects(r.get(arg))) {
					JsonObject x = e.deepCopy();
					for (Map.Entry<String, JsonElement> m : r.entrySet()) if (!m.getKey().equals(arg) && !x.has(m.getKey())) x.add(m.getKey(), m.getValue().deepCopy());
					out.add(x);
				}
			}
			return out;
		}
		if (name.equals("page")) return page(rows, arg, c);
		if (name.equals("time")) {
			for (JsonObject r : rows) r.addProperty(arg, now());
			return rows;
		}
		if (name.equals("count") || name.equals("has")) {
			String[] q = arg.split(":", 3);
			for (JsonObject r : rows) {
				Lookup row = row(r, c);
				List<JsonObject> coll = table(str(subst(q[1], row)));
				int n = 1;
				if (name.equals("count")) n = filter(coll, q.length > 2 ? Collections.singletonList(q[2]) : Collections.<String>emptyList(), row).size();
				else for (String t : q[2].split("\\+")) if (filter(coll, Collections.singletonList(t), row).isEmpty()) n = 0;
				r.addProperty(q[0], n);
			}
			return rows;
		}
		if (name.equals("keep") || name.equals("drop")) {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows) if (term(r, arg, row(r, c)) == name.equals("keep")) out.add(r);
			return out;
		}
		if (name.equals("sort")) {
			for (String v : p[1].split(",")) {
				String[] vf = v.split("=");
				if (!vf[0].equals(str(c.get(p[0])))) continue;
				final String f = vf[1].replace("-", "");
				final int dir = vf[1].startsWith("-") ? -1 : 1;
				rows.sort((a, b) -> dir * compare(str(path(a, f)), str(path(b, f))));
			}
			return rows;
		}
		if (name.equals("group")) {
			Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
			for (JsonObject r : rows) {
				String k = str(r.get(p[1]));
				JsonObject g = groups.get(k);
				if (g == null) {
					JsonObject base = first(p[0], p[1], k);
					g = base == null ? new JsonObject() : base.deepCopy();
					g.addProperty(p[1], k);
					g.add(p[2], new JsonArray());
					groups.put(k, g);
				}
				g.getAsJsonArray(p[2]).add(r);
			}
			return new ArrayList<JsonObject>(groups.values());
		}
		for (JsonObject r : rows) {
			if (name.equals("copy")) {
				for (String pair : arg.split(",")) {
					String[] q = pair.split(":");
					JsonElement v = path(r, q[1]);
					if (v != null) r.add(q[0], v.deepCopy());
				}
			} else if (name.equals("sum")) {
				sum(r, arg.split(":", 4), c);
			} else if (name.equals("pack")) {
				JsonObject o = new JsonObject();
				for (String f : p[1].split(",")) if (r.has(f)) o.add(f, r.get(f).deepCopy());
				JsonArray a = new JsonArray();
				a.add(o);
				r.add(p[0], a);
			} else {
				String[] lf = p[1].split("=");
				String local = lf[0], foreign = lf.length > 1 ? lf[1] : lf[0];
				if (name.equals("join")) {
					join(r, p[0], local, foreign);
					for (Map.Entry<String, JsonElement> m : r.entrySet()) {
						for (JsonObject e : objects(m.getValue())) join(e, p[0], local, foreign);
					}
				} else {
					JsonArray found = new JsonArray();
					List<String> keys = new ArrayList<String>();
					for (String k : vals(path(r, local) == null ? c.get(local) : path(r, local))) keys.addAll(Arrays.asList(k.split("-")));
					for (JsonObject m : table(p[0])) if (!keys.isEmpty() && intersects(vals(path(m, foreign)), keys)) found.add(m.deepCopy());
					if (name.equals("nest")) r.add(p[2], found);
					else if (found.size() > 0) r.add(p[2], found.get(0));
				}
			}
		}
		return rows;
	}

	/** Lookups that read this row before the request and earlier answers. */
	private static Lookup row(JsonObject r, Lookup c) {
		return p -> path(r, p) != null ? path(r, p) : c.get(p);
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/** sum=dst:expr[:F[:terms]]: expr is numbers and names joined by + - * /, each name read from the element, then the row. */
	private void sum(JsonObject r, String[] q, Ctx c) {
		Lookup rl = row(r, c);
		List<JsonObject> elems = new ArrayList<JsonObject>();
		if (q.length < 3) elems.add(r);
		else {
			JsonElement f = rl.get(q[2]);
			if (f == null) elems.addAll(table(q[2]));
			else if (f.isJsonObject()) elems.add(f.getAsJsonObject());
			else elems.addAll(objects(f));
		}
		double total = 0;
		for (JsonObject e : elems) {
			Lookup el = row(e, rl);
			if (q.length > 3 && !term(e, q[3], rl)) continue;
			Matcher m = Pattern.compile("([+*/-]?)([^+*/-]+)").matcher(q[1]);
			double part = 0, factor = 0;
			while (m.find()) {
				String v = str(m.group(2).matches("[\\d.]+") ? new JsonPrimitive(m.group(2)) : el.get(m.group(2)));
				double x = v.isEmpty() ? 0 : Double.parseDouble(v);
				String o = m.group(1);
				if (o.equals("*")) factor *= x;
				else if (o.equals("/")) factor /= x;
				else {
					part += factor;
					factor = o.equals("-") ? -x : x;
				}
			}
			total += part + factor;
		}
		double rounded = Math.round(total * 100) / 100.0;
		if (rounded == Math.rint(rounded)) r.addProperty(q[0], (long) rounded);
		else r.addProperty(q[0], rounded);
	}

	private static JsonElement find(String p, JsonObject src, JsonObject rec, Ctx c) {
		JsonElement v = path(src, p);
		if (v == null || v.isJsonArray() && v.getAsJsonArray().size() == 0) v = path(rec, p);
		return v == null ? c.get(p) : v;
	}

	private void join(JsonObject r, String coll, String local, String foreign) {
		String v = str(path(r, local));
		if (v.isEmpty()) return;
		JsonObject m = first(coll, foreign, v);
		if (m != null) for (Map.Entry<String, JsonElement> e : m.entrySet()) if (!r.has(e.getKey())) r.add(e.getKey(), e.getValue().deepCopy());
	}

	private static List<JsonObject> page(List<JsonObject> rows, String spec, Ctx c) {
		boolean before = spec.endsWith("<");
		if (before) spec = spec.substring(0, spec.length() - 1);
		String[] kp = spec.split("/");
		String cursor = kp.length > 1 ? kp[1] : "beginId";
		int n = 20;
		for (String f : new String[]{"count", "loadSize", "maxSize"}) {
			try {
				if (c.get(f) != null) {
					n = Integer.parseInt(str(c.get(f)));
					break;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		String cv = str(c.get(cursor));
		int from, to;
		if (kp[0].equals("#")) {
			from = cv.matches("\\d+") ? Integer.parseInt(cv) : 0;
			to = from + n;
		} else {
			int idx = -1;
			if (!cv.isEmpty() && !cv.equals("0")) for (int i = 0; i < rows.size(); i++) if (str(path(rows.get(i), kp[0])).equals(cv)) idx = i;
			if (before) {
				to = idx < 0 ? rows.size() : idx;
				from = to - n;
			} else {
				from = idx + 1;
				to = from + n;
			}
		}
		from = Math.max(0, Math.min(from, rows.size()));
		return new ArrayList<JsonObject>(rows.subList(from, Math.max(from, Math.min(to, rows.size()))));
	}

	// ---------------------------------------------------------------- filters

	private static List<JsonObject> filter(List<JsonObject> coll, List<String> terms, Lookup c) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : coll) {
			boolean ok = true;
			for (String t : terms) ok = ok && term(r, t, c);
			if (ok) out.add(r);
		}
		return out;
	}

	private static boolean term(JsonObject r, String term, Lookup c) {
		for (String alt : term.split("/")) {
			boolean all = true;
			for (String atom : alt.split("&")) all = all && atom(r, atom, c);
			if (all) return true;
		}
		return false;
	}

	private static boolean atom(JsonObject r, String atom, Lookup c) {
		Matcher m = ATOM.matcher(atom);
		if (!m.matches()) return false;
		String f = m.group(1), o = m.group(2), rhs = m.group(3);
		JsonElement rv = path(r, f);
		if (o.equals(":")) return rhs.isEmpty() ? str(rv).isEmpty() : vals(rv).contains(rhs);
		if (o.equals("!")) return !(rhs.isEmpty() ? str(rv).isEmpty() : vals(rv).contains(rhs));
		if (o.equals("~")) {
			String q = str(c.get(rhs));
			return q.isEmpty() || str(rv).contains(q);
		}
		if (o.equals(">")) {
			String a = str(rv), b = str(c.get(rhs));
			try {
				return Double.parseDouble(a) > Double.parseDouble(b);
			} catch (NumberFormatException e) {
				return !a.isEmpty() && !b.isEmpty() && a.compareTo(b) > 0; // times
			}
		}
		if (o.isEmpty()) rhs = f + rhs;
		String skip = null;
		int bar = rhs.indexOf('|');
		if (bar >= 0) {
			skip = rhs.substring(bar + 1);
			rhs = rhs.substring(0, bar);
		}
		JsonElement cv = c.get(rhs);
		if (skip != null && (str(cv).isEmpty() || str(cv).equals(skip))) return true;
		return intersects(vals(rv), vals(cv));
	}

	// ---------------------------------------------------------------- values

	static JsonElement pick(JsonElement r, String pick) {
		if (pick == null) return r == null ? JsonNull.INSTANCE : r;
		String[] pd = pick.split("\\|", 2);
		JsonElement v = r == null ? null : path(r, pd[0]);
		if (v == null || v.isJsonNull()) return new JsonPrimitive(pd.length > 1 ? pd[1] : "");
		return v;
	}

	static JsonElement path(JsonElement e, String path) {
		return path(e, path.split("\\."), 0);
	}

	private static JsonElement path(JsonElement e, String[] p, int i) {
		if (e == null || e.isJsonNull()) return null;
		if (i == p.length) return e;
		if (e.isJsonObject()) return path(e.getAsJsonObject().get(p[i]), p, i + 1);
		if (!e.isJsonArray()) return null;
		JsonArray a = new JsonArray();
		for (JsonElement x : e.getAsJsonArray()) {
			JsonElement v = path(x, p, i);
			if (v != null) a.add(v);
		}
		return a;
	}

	private static List<JsonObject> objects(JsonElement e) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
		return out;
	}

	static List<String> vals(JsonElement e) {
		List<String> out = new ArrayList<String>();
		if (e == null || e.isJsonNull() || e.isJsonObject()) return out;
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) out.addAll(vals(x));
			return out;
		}
		for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	private static boolean intersects(List<String> a, List<String> b) {
		for (String x : a) if (b.contains(x)) return true;
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
