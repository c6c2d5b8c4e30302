package com.privavik.eclipse.codetogether.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Diff, match and patch for shared editing. Diffs are computed by the diff-match-patch library;
 * matching and applying work on a {@link Text}, so a patch goes straight into an editor's document
 * (through a wrapper) instead of into a copy of its string. A patch also carries its start as a
 * client with single-char line ends counts it (start1Unix, start2Unix), which its text form sends
 * in place of start1 and start2 when set.
 */
public class DiffMatchPatch {

	/** How close a fuzzy match must be: 0.0 takes only a perfect match, 1.0 takes anything. */
	public float Match_Threshold = 0.5f;
	/** How far from the expected location a match may be (in chars) before it counts as a miss. */
	public int Match_Distance = 1000;
	/** How much of a long patch's deleted text may differ from the document for it to apply. */
	public float Patch_DeleteThreshold = 0.5f;
	/** Chars of context kept around each change. */
	public short Patch_Margin = 4;

	/** The longest pattern that match_bitap takes (the bits of an int). */
	private static final int Match_MaxBits = 32;

	private final org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch engine = new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();

	/** The text a patch is matched against and applied to, e.g. a document wrapper. */
	public interface Text {
		/** The padding that patch_apply puts on both sides of the text before it matches. */
		void addPadding(String padding);

		/** Replaces a range, leaving out the part of it that the new text repeats. */
		void replace(int offset, int length, String text);

		/** Replaces exactly the range given. */
		void replaceSansContext(int offset, int length, String text);

		void insert(int offset, String text);

		void delete(int offset, int length);

		char charAt(int offset);

		int indexOf(String pattern, int startAt);

		int lastIndexOf(String pattern, int startAt);

		String substring(int start, int end);

		int length();
	}

	public enum Operation {
		DELETE, INSERT, EQUAL
	}

	public static class Diff {
		public Operation operation;
		public String text;

		public Diff(Operation operation, String text) {
			this.operation = operation;
			this.text = text;
		}

		@Override
		public String toString() {
			return "Diff(" + operation + ",\"" + text.replace('\n', '\u00b6') + "\")";
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Diff && ((Diff) obj).operation == operation && ((Diff) obj).text.equals(text);
		}

		@Override
		public int hashCode() {
			return operation.hashCode() * 31 + text.hashCode();
		}
	}

	public static class Patch {
		public LinkedList<Diff> diffs = new LinkedList<>();
		public int start1;
		public int start2;
		public int length1;
		public int length2;
		/** The starts as counted with single-char line ends; -1 when not set (then start1/start2). */
		public int start1Unix = -1;
		public int start2Unix = -1;

		/** The patch in GNU diff's unidiff form, its texts %-encoded: "@@ -1,3 +1,4 @@\n a\n+b\n..." */
		@Override
		public String toString() {
			StringBuilder text = new StringBuilder();
			text.append("@@ -").append(coords(start1Unix >= 0 ? start1Unix : start1, length1)).append(" +")
					.append(coords(start2Unix >= 0 ? start2Unix : start2, length2)).append(" @@\n");
			for (Diff diff : diffs) {
				text.append(diff.operation == Operation.INSERT ? '+' : diff.operation == Operation.DELETE ? '-' : ' ');
				text.append(encode(diff.text)).append('\n');
			}
			return text.toString();
		}

		private static String coords(int start, int length) {
			if (length == 0)
				return start + ",0";
			if (length == 1)
				return Integer.toString(start + 1);
			return (start + 1) + "," + length;
		}
	}

	/** Where match_main found a pattern (-1: nowhere) and how good the match is (0 is perfect). */
	public static class MatchResult {
		public int loc = -1;
		public double score = Double.MAX_VALUE;

		public MatchResult() {
		}

		MatchResult(int loc, double score) {
			this.loc = loc;
			this.score = score;
		}
	}

	// ---- diff (handed on to the library)

	public LinkedList<Diff> diff_main(String text1, String text2) {
		return fromEngine(engine.diffMain(text1, text2));
	}

	private LinkedList<Diff> diff_main(String text1, String text2, boolean checklines) {
		return fromEngine(engine.diffMain(text1, text2, checklines));
	}

	/** Merges edits whose equalities in between are too short to be worth keeping apart. */
	public void diff_cleanupEfficiency(LinkedList<Diff> diffs) {
		LinkedList<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff> converted = toEngine(diffs);
		engine.diffCleanupEfficiency(converted);
		diffs.clear();
		diffs.addAll(fromEngine(converted));
	}

	/** The source text of the diffs (equalities and deletions). */
	public String diff_text1(List<Diff> diffs) {
		StringBuilder text = new StringBuilder();
		for (Diff diff : diffs)
			if (diff.operation != Operation.INSERT)
				text.append(diff.text);
		return text.toString();
	}

	/** The destination text of the diffs (equalities and insertions). */
	public String diff_text2(List<Diff> diffs) {
		StringBuilder text = new StringBuilder();
		for (Diff diff : diffs)
			if (diff.operation != Operation.DELETE)
				text.append(diff.text);
		return text.toString();
	}

	private static LinkedList<Diff> fromEngine(List<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff> diffs) {
		LinkedList<Diff> out = new LinkedList<>();
		for (org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff diff : diffs)
			out.add(new Diff(Operation.valueOf(diff.operation.name()), diff.text));
		return out;
	}

	private static LinkedList<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff> toEngine(List<Diff> diffs) {
		LinkedList<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff> out = new LinkedList<>();
		for (Diff diff : diffs)
			out.add(new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff(
					org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Operation.valueOf(diff.operation.name()), diff.text));
		return out;
	}

	// ---- match

	/**
	 * Finds the best place for pattern in text near loc: an exact match at loc scores 0, a fuzzy one
	 * (bitap) scores by its errors and its distance from loc. Patterns longer than 32 chars only
	 * match exactly at loc (else IllegalArgumentException).
	 */
	public MatchResult match_main(Text text, String pattern, int loc) {
		loc = Math.max(0, Math.min(loc, text.length()));
		if (text.length() == pattern.length() && text.substring(0, text.length()).equals(pattern))
			return new MatchResult(0, 0);
		if (text.length() == 0)
			return new MatchResult();
		if (loc + pattern.length() <= text.length() && text.substring(loc, loc + pattern.length()).equals(pattern))
			return new MatchResult(loc, 0);
		return match_bitap(text, pattern, loc);
	}

	private MatchResult match_bitap(Text text, String pattern, int loc) {
		if (pattern.length() > Match_MaxBits)
			throw new IllegalArgumentException("Pattern too long to match: " + pattern.length());
		Map<Character, Integer> alphabet = new HashMap<>();
		for (int i = 0; i < pattern.length(); i++)
			alphabet.merge(pattern.charAt(i), 1 << (pattern.length() - i - 1), (a, b) -> a | b);

		double threshold = Match_Threshold;
		// An exact match elsewhere bounds how bad a fuzzy match may be.
		int exact = text.indexOf(pattern, loc);
		if (exact != -1) {
			threshold = Math.min(bitapScore(0, exact, loc, pattern), threshold);
			exact = text.lastIndexOf(pattern, loc + pattern.length());
			if (exact != -1)
				threshold = Math.min(bitapScore(0, exact, loc, pattern), threshold);
		}

		int matchMask = 1 << (pattern.length() - 1);
		int bestLoc = -1;
		int binMin, binMid;
		int binMax = pattern.length() + text.length();
		int[] lastRd = new int[0];
		for (int d = 0; d < pattern.length(); d++) {
			// How far from loc a match with d errors can be and still beat the threshold.
			binMin = 0;
			binMid = binMax;
			while (binMin < binMid) {
				if (bitapScore(d, loc + binMid, loc, pattern) <= threshold)
					binMin = binMid;
				else
					binMax = binMid;
				binMid = (binMax - binMin) / 2 + binMin;
			}
			binMax = binMid;
			int start = Math.max(1, loc - binMid + 1);
			int finish = Math.min(loc + binMid, text.length()) + pattern.length();

			int[] rd = new int[finish + 2];
			rd[finish + 1] = (1 << d) - 1;
			for (int j = finish; j >= start; j--) {
				int charMatch = text.length() <= j - 1 ? 0 : alphabet.getOrDefault(text.charAt(j - 1), 0);
				if (d == 0)
					rd[j] = ((rd[j + 1] << 1) | 1) & charMatch;
				else
					rd[j] = (((rd[j + 1] << 1) | 1) & charMatch) | (((lastRd[j + 1] | lastRd[j]) << 1) | 1)
							| lastRd[j + 1];
				if ((rd[j] & matchMask) != 0) {
					double score = bitapScore(d, j - 1, loc, pattern);
					if (score <= threshold) {
						threshold = score;
						bestLoc = j - 1;
						if (bestLoc > loc)
							start = Math.max(1, 2 * loc - bestLoc);
						else
							break;
					}
				}
			}
			if (bitapScore(d + 1, loc, loc, pattern) > threshold)
				break; // no better match with more errors
			lastRd = rd;
		}
		return bestLoc < 0 ? new MatchResult() : new MatchResult(bestLoc, threshold);
	}

	private double bitapScore(int errors, int x, int loc, String pattern) {
		float accuracy = (float) errors / pattern.length();
		int proximity = Math.abs(loc - x);
		if (Match_Distance == 0)
			return proximity == 0 ? accuracy : 1.0;
		return accuracy + (proximity / (float) Match_Distance);
	}

	// ---- patch

	/** Patches that turn text1 into the text that diffs lead to, each with Patch_Margin context. */
	public LinkedList<Patch> patch_make(String text1, LinkedList<Diff> diffs) {
		LinkedList<Patch> patches = new LinkedList<>();
		for (org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Patch made : engine.patchMake(text1, toEngine(diffs))) {
			Patch patch = new Patch();
			patch.diffs = fromEngine(made.diffs);
			patch.start1 = made.start1;
			patch.start2 = made.start2;
			patch.length1 = made.length1;
			patch.length2 = made.length2;
			patches.add(patch);
		}
		return patches;
	}

	public LinkedList<Patch> patch_deepCopy(LinkedList<Patch> patches) {
		LinkedList<Patch> copy = new LinkedList<>();
		for (Patch patch : patches) {
			Patch patchCopy = new Patch();
			for (Diff diff : patch.diffs)
				patchCopy.diffs.add(new Diff(diff.operation, diff.text));
			patchCopy.start1 = patch.start1;
			patchCopy.start2 = patch.start2;
			patchCopy.length1 = patch.length1;
			patchCopy.length2 = patch.length2;
			patchCopy.start1Unix = patch.start1Unix;
			patchCopy.start2Unix = patch.start2Unix;
			copy.add(patchCopy);
		}
		return copy;
	}

	/**
	 * Applies the patches to text, each where its source text matches best near its start (shifted
	 * by how far the patches before it landed from theirs). Returns whether each one applied.
	 */
	public boolean[] patch_apply(LinkedList<Patch> patches, Text text) {
		if (patches.isEmpty())
			return new boolean[0];
		patches = patch_deepCopy(patches);
		String nullPadding = patch_addPadding(patches);
		text.addPadding(nullPadding);
		patch_splitMax(patches);

		int x = 0;
		// How far the patches land from where they expect, which the next one expects too.
		int delta = 0;
		boolean[] results = new boolean[patches.size()];
		for (Patch patch : patches) {
			int expectedLoc = patch.start2 + delta;
			String text1 = diff_text1(patch.diffs);
			int startLoc;
			int endLoc = -1;
			if (text1.length() > Match_MaxBits) {
				// A long patch (from splitMax, a big deletion): its both ends must match in order.
				startLoc = match_main(text, text1.substring(0, Match_MaxBits), expectedLoc).loc;
				if (startLoc != -1) {
					endLoc = match_main(text, text1.substring(text1.length() - Match_MaxBits),
							expectedLoc + text1.length() - Match_MaxBits).loc;
					if (endLoc == -1 || startLoc >= endLoc)
						startLoc = -1;
				}
			} else {
				startLoc = match_main(text, text1, expectedLoc).loc;
			}
			if (startLoc == -1) {
				results[x] = false;
				// The ones after it expect the text it would have changed.
				delta -= patch.length2 - patch.length1;
			} else {
				delta = startLoc - expectedLoc;
				String text2 = endLoc == -1 ? text.substring(startLoc, Math.min(startLoc + text1.length(), text.length()))
						: text.substring(startLoc, Math.min(endLoc + Match_MaxBits, text.length()));
				if (text1.equals(text2)) {
					text.replace(startLoc, text1.length(), diff_text2(patch.diffs));
					results[x] = true;
				} else {
					results[x] = applyFuzzy(patch, text, startLoc, text1, text2);
				}
			}
			x++;
		}
		return results;
	}

	/** Applies one patch whose source text starts at startLoc in text (as match_main found it). */
	public boolean patch_apply_at(Patch patch, Text text, int startLoc) {
		String text1 = diff_text1(patch.diffs);
		String text2 = text.substring(startLoc, Math.min(startLoc + text1.length(), text.length()));
		if (!text1.equals(text2))
			return applyFuzzy(patch, text, startLoc, text1, text2);
		// Exact: each change goes in at its own offset, from the last to the first so that the
		// offsets before it hold.
		List<int[]> ranges = new ArrayList<>();
		List<String> inserts = new ArrayList<>();
		int index = startLoc;
		for (Diff diff : patch.diffs) {
			if (diff.operation == Operation.EQUAL) {
				index += diff.text.length();
			} else if (diff.operation == Operation.DELETE) {
				ranges.add(new int[] { index, diff.text.length() });
				inserts.add("");
				index += diff.text.length();
			} else {
				ranges.add(new int[] { index, 0 });
				inserts.add(diff.text);
			}
		}
		for (int i = ranges.size() - 1; i >= 0; i--)
			text.replaceSansContext(ranges.get(i)[0], ranges.get(i)[1], inserts.get(i));
		return true;
	}

	/**
	 * The patch's source text and the text found (text2) differ: each change goes where the diff
	 * between the two maps it, unless a long patch's text differs too much.
	 */
	private boolean applyFuzzy(Patch patch, Text text, int startLoc, String text1, String text2) {
		LinkedList<org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff> diffs = toEngine(diff_main(text1, text2, false));
		if (text1.length() > Match_MaxBits
				&& engine.diffLevenshtein(diffs) / (float) text1.length() > Patch_DeleteThreshold)
			return false;
		engine.diffCleanupSemanticLossless(diffs);
		int index1 = 0;
		for (Diff diff : patch.diffs) {
			if (diff.operation != Operation.EQUAL) {
				int index2 = engine.diffXIndex(diffs, index1);
				if (diff.operation == Operation.INSERT)
					text.insert(startLoc + index2, diff.text);
				else
					text.delete(startLoc + index2, engine.diffXIndex(diffs, index1 + diff.text.length()) - index2);
			}
			if (diff.operation != Operation.DELETE)
				index1 += diff.text.length();
		}
		return true;
	}

	/**
	 * Moves the patches by Patch_Margin and gives the first and last context of that many chars
	 * (\u0001 to \u0004) that the text gets on both sides, so that changes at its edges match too.
	 */
	String patch_addPadding(LinkedList<Patch> patches) {
		short paddingLength = Patch_Margin;
		StringBuilder padding = new StringBuilder();
		for (short x = 1; x <= paddingLength; x++)
			padding.append((char) x);
		String nullPadding = padding.toString();
		for (Patch patch : patches) {
			patch.start1 += paddingLength;
			patch.start2 += paddingLength;
		}

		Patch patch = patches.getFirst();
		LinkedList<Diff> diffs = patch.diffs;
		if (diffs.isEmpty() || diffs.getFirst().operation != Operation.EQUAL) {
			diffs.addFirst(new Diff(Operation.EQUAL, nullPadding));
			patch.start1 -= paddingLength;
			patch.start2 -= paddingLength;
			patch.length1 += paddingLength;
			patch.length2 += paddingLength;
		} else if (paddingLength > diffs.getFirst().text.length()) {
			Diff first = diffs.getFirst();
			int extra = paddingLength - first.text.length();
			first.text = nullPadding.substring(first.text.length()) + first.text;
			patch.start1 -= extra;
			patch.start2 -= extra;
			patch.length1 += extra;
			patch.length2 += extra;
		}

		patch = patches.getLast();
		diffs = patch.diffs;
		if (diffs.isEmpty() || diffs.getLast().operation != Operation.EQUAL) {
			diffs.addLast(new Diff(Operation.EQUAL, nullPadding));
			patch.length1 += paddingLength;
			patch.length2 += paddingLength;
		} else if (paddingLength > diffs.getLast().text.length()) {
			Diff last = diffs.getLast();
			int extra = paddingLength - last.text.length();
			last.text += nullPadding.substring(0, extra);
			patch.length1 += extra;
			patch.length2 += extra;
		}
		return nullPadding;
	}

	/** Splits the patches whose source text is longer than match_bitap takes. */
	void patch_splitMax(LinkedList<Patch> patches) {
		int patchSize = Match_MaxBits;
		ListIterator<Patch> pointer = patches.listIterator();
		Patch bigpatch = pointer.hasNext() ? pointer.next() : null;
		while (bigpatch != null) {
			if (bigpatch.length1 <= Match_MaxBits) {
				bigpatch = pointer.hasNext() ? pointer.next() : null;
				continue;
			}
			pointer.remove();
			int start1 = bigpatch.start1;
			int start2 = bigpatch.start2;
			String precontext = "";
			while (!bigpatch.diffs.isEmpty()) {
				Patch patch = new Patch();
				boolean empty = true;
				patch.start1 = start1 - precontext.length();
				patch.start2 = start2 - precontext.length();
				if (!precontext.isEmpty()) {
					patch.length1 = patch.length2 = precontext.length();
					patch.diffs.add(new Diff(Operation.EQUAL, precontext));
				}
				while (!bigpatch.diffs.isEmpty() && patch.length1 < patchSize - Patch_Margin) {
					Operation type = bigpatch.diffs.getFirst().operation;
					String diffText = bigpatch.diffs.getFirst().text;
					if (type == Operation.INSERT) {
						patch.length2 += diffText.length();
						start2 += diffText.length();
						patch.diffs.addLast(bigpatch.diffs.removeFirst());
						empty = false;
					} else if (type == Operation.DELETE && patch.diffs.size() == 1
							&& patch.diffs.getFirst().operation == Operation.EQUAL && diffText.length() > 2 * patchSize) {
						// A big deletion goes whole: its ends are matched apart.
						patch.length1 += diffText.length();
						start1 += diffText.length();
						empty = false;
						patch.diffs.add(new Diff(type, diffText));
						bigpatch.diffs.removeFirst();
					} else {
						diffText = diffText.substring(0,
								Math.min(diffText.length(), patchSize - patch.length1 - Patch_Margin));
						patch.length1 += diffText.length();
						start1 += diffText.length();
						if (type == Operation.EQUAL) {
							patch.length2 += diffText.length();
							start2 += diffText.length();
						} else {
							empty = false;
						}
						patch.diffs.add(new Diff(type, diffText));
						if (diffText.equals(bigpatch.diffs.getFirst().text))
							bigpatch.diffs.removeFirst();
						else
							bigpatch.diffs.getFirst().text = bigpatch.diffs.getFirst().text.substring(diffText.length());
					}
				}
				precontext = diff_text2(patch.diffs);
				precontext = precontext.substring(Math.max(0, precontext.length() - Patch_Margin));
				String rest = diff_text1(bigpatch.diffs);
				String postcontext = rest.length() > Patch_Margin ? rest.substring(0, Patch_Margin) : rest;
				if (!postcontext.isEmpty()) {
					patch.length1 += postcontext.length();
					patch.length2 += postcontext.length();
					if (!patch.diffs.isEmpty() && patch.diffs.getLast().operation == Operation.EQUAL)
						patch.diffs.getLast().text += postcontext;
					else
						patch.diffs.add(new Diff(Operation.EQUAL, postcontext));
				}
				if (!empty)
					pointer.add(patch);
			}
			bigpatch = pointer.hasNext() ? pointer.next() : null;
		}
	}

	public String patch_toText(List<Patch> patches) {
		StringBuilder text = new StringBuilder();
		for (Patch patch : patches)
			text.append(patch);
		return text.toString();
	}

	private static final Pattern HEADER = Pattern.compile("^@@ -(\\d+),?(\\d*) \\+(\\d+),?(\\d*) @@$");

	/** Parses the text form of patch_toText; IllegalArgumentException on a malformed one. */
	public LinkedList<Patch> patch_fromText(String textline) {
		LinkedList<Patch> patches = new LinkedList<>();
		if (textline.isEmpty())
			return patches;
		LinkedList<String> lines = new LinkedList<>(List.of(textline.split("\n")));
		while (!lines.isEmpty()) {
			Matcher m = HEADER.matcher(lines.getFirst());
			if (!m.matches())
				throw new IllegalArgumentException("Invalid patch string: " + lines.getFirst());
			Patch patch = new Patch();
			patches.add(patch);
			patch.start1 = Integer.parseInt(m.group(1));
			if (m.group(2).isEmpty()) {
				patch.start1--;
				patch.length1 = 1;
			} else if (m.group(2).equals("0")) {
				patch.length1 = 0;
			} else {
				patch.start1--;
				patch.length1 = Integer.parseInt(m.group(2));
			}
			patch.start2 = Integer.parseInt(m.group(3));
			if (m.group(4).isEmpty()) {
				patch.start2--;
				patch.length2 = 1;
			} else if (m.group(4).equals("0")) {
				patch.length2 = 0;
			} else {
				patch.start2--;
				patch.length2 = Integer.parseInt(m.group(4));
			}
			lines.removeFirst();
			while (!lines.isEmpty()) {
				String line = lines.getFirst();
				if (line.isEmpty()) {
					lines.removeFirst();
					continue;
				}
				char sign = line.charAt(0);
				if (sign == '@')
					break;
				String text = decode(line.substring(1));
				if (sign == '-')
					patch.diffs.add(new Diff(Operation.DELETE, text));
				else if (sign == '+')
					patch.diffs.add(new Diff(Operation.INSERT, text));
				else if (sign == ' ')
					patch.diffs.add(new Diff(Operation.EQUAL, text));
				else
					throw new IllegalArgumentException("Invalid patch mode '" + sign + "' in: " + line);
				lines.removeFirst();
			}
		}
		return patches;
	}

	/** %-encodes like JavaScript's encodeURI, so that any client decodes it. */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace('+', ' ').replace("%21", "!").replace("%7E", "~")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%3B", ";")
					.replace("%2F", "/").replace("%3F", "?").replace("%3A", ":").replace("%40", "@")
					.replace("%26", "&").replace("%3D", "=").replace("%2B", "+").replace("%24", "$")
					.replace("%2C", ",").replace("%23", "#");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal escape in patch text: " + text, e);
		}
	}
}
