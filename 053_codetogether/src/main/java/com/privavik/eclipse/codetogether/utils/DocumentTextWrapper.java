/*
 * Applies a batch of remote text edits to an Eclipse document in two stages. Each replace call
 * changes an in-memory copy of the text at once and queues the matching document edit, which
 * finish later runs in call order before reporting through a future. Offsets passed to the editing
 * and reading methods count an optional padding string that appears as virtual text on both sides
 * of the copy, so length counts the padding twice. Before it is queued, an edit made through
 * replace is narrowed to the part that differs from the current text.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.text.IDocument;

public class DocumentTextWrapper implements DocWrapperFactory.TextWrapper {

	private IDocument doc;

	/**
	 * Working copy of the document text, edited at once so that offsets in later calls of the same
	 * batch refer to text that already holds the earlier edits.
	 */
	private StringBuffer buffer;

	/**
	 * Edits in call order; they reach the document only when finish runs them.
	 */
	private List<DoReplace> onFinish;

	private interface RunnableWithException {
		void run() throws Exception;
	}

	public DocumentTextWrapper(IDocument doc) {
		this.onFinish = new ArrayList<>();
		this.doc = doc;
		buffer = new StringBuffer(doc.get());
	}

	@Override
	public void finish(CompletableFuture<DoReplaceResult> appliedFuture) {
		// Stays -1 unless the batch is exactly one simple edit, and also on failure, because it is
		// computed only after every edit ran.
		int caretOffset = -1;
		try {
			for (DoReplace next : onFinish) {
				next.run();
			}

			// compute caret offset
			if (onFinish.size() == 1) {
				DoReplace dr = onFinish.get(0);
				if (dr.isSimpleEdit()) {
					if (dr.text.length() == 0 && dr.boundedLength > 0) {
						caretOffset = dr.startOffset;
					} else {
						// Example: inserting "x" at 10 over nothing gives 10 + 1 - 0 = 11, just
						// after the new character.
						caretOffset = dr.startOffset + dr.text.length() - dr.boundedLength;
					}
				}
			}

			appliedFuture.complete(new DoReplaceResult(true, caretOffset));
		} catch (Exception e) {
			CodeTogetherCore.log("Failed to apply incoming change", e);
			appliedFuture.complete(new DoReplaceResult(false, caretOffset));
		}
	}

	/**
	 * The padding is counted at both ends of the buffer, and every incoming offset is shifted down
	 * by its length.
	 */
	private int paddingSize = 0;
	private String padding;

	@Override
	public void addPadding(String padding) {
		paddingSize = padding.length();
		this.padding = padding;
	}

	@Override
	public void replace(int offset, int length, String text) {
		offset -= paddingSize;

		// The edit begins inside the leading padding, so the part of the length and the text that
		// falls there is dropped and the edit starts at buffer offset 0.
		if (offset < 0) {
			length += offset;
			text = text.substring(0 - offset);
			offset = 0;
		}

		// Common-prefix trimming is capped at 16 characters and at the text length minus the
		// padding length.
		int maxSkipBefore = Math.min(16, text.length() - paddingSize);
		int boundedLength = Math.min(length, buffer.length() - offset);
		// The edit runs past the end of the buffer, so the overflowing count is cut from the end
		// of the text and the prefix cap is recomputed with it added back.
		if (boundedLength < length) {
			text = text.substring(0, text.length() - (length - boundedLength));
			maxSkipBefore = Math.min(16, text.length() - paddingSize + (length - boundedLength));
		}

		try {
			String was = buffer.substring(offset, offset + boundedLength);
			int skipBefore = 0;

			final int wasLen = was.length(), textLen = text.length();
			try {
				// Strips the shared prefix. Example: was "abcX", text "abcY" gives skipBefore 3,
				// so only "X" is replaced by "Y".
				while (skipBefore < wasLen && skipBefore < maxSkipBefore
						&& was.charAt(skipBefore) == text.charAt(skipBefore)) {
					skipBefore++;
				}
			} catch (Exception e) {
			}
			// avoid splitting a \r\n pair
			if (skipBefore > 0 && was.charAt(skipBefore - 1) == '\r') {
				skipBefore--;
			}
			int skipAfter = 0;
			try {
				// Strips the shared suffix, bounded by the shorter string minus the prefix so the
				// two trimmed parts never overlap; exceptions from either loop are swallowed and
				// leave the counts reached so far.
				for (int i = 0, len = Math.min(wasLen, textLen) - skipBefore; i < len; i++, skipAfter++) {
					if (was.charAt(wasLen - skipAfter - 1) != text.charAt(textLen - skipAfter - 1)) {
						break;
					}
				}
			} catch (Exception e) {
			}

			offset += skipBefore;
			boundedLength -= (skipBefore + skipAfter);

			text = text.substring(skipBefore, textLen - skipAfter);

			// The buffer and the queued edit get the same narrowed offset, length and text, so the
			// two stay in step.
			buffer.replace(offset, offset + boundedLength, text);
			onFinish.add(new DoReplace(offset, boundedLength, text));
		} catch (Exception e) {
			// Any failure is rethrown unchecked, and nothing is queued for that call.
			Exceptions.sneakyThrow(e);
		}
	}

	@Override
	public void replaceSansContext(int offset, int length, String text) {
		offset -= paddingSize;
		// Unlike replace, no clamping or prefix or suffix trimming is done; the range must lie
		// inside the buffer.
		buffer.replace(offset, offset + length, text);
		onFinish.add(new DoReplace(offset, length, text));
	}

	@Override
	public void insert(int offset, String text) {
		replace(offset, 0, text);
	}

	@Override
	public void delete(int offset, int length) {
		replace(offset, length, "");
	}

	@Override
	public char charAt(int offset) {
		if (offset < paddingSize) {
			return padding.charAt(offset);
		}

		// Offsets past the end of the buffer read the padding again from its start.
		int after = offset - buffer.length() - paddingSize;
		if (after >= 0) {
			return padding.charAt(after);
		}

		return buffer.charAt(offset - paddingSize);
	}

	@Override
	public int indexOf(String pattern, int startAt) {
		// A start inside the leading padding with a pattern whose first character has code 4 or
		// less is checked only for an exact match at that offset, not searched forward.
		if (startAt < paddingSize && pattern.charAt(0) <= 4) {
			try {
				if (!pattern.equals(substring(startAt, startAt + pattern.length()))) {
					return -1;
				}
				return startAt;
			} catch (Exception e) {
				return -1;
			}
		}

		int index = buffer.indexOf(pattern, Math.max(0, startAt - paddingSize));
		return index < 0 ? -1 : index + paddingSize;
	}

	@Override
	public int lastIndexOf(String pattern, int startAt) {
		if (startAt < paddingSize) {
			return -1;
		}

		// A start past the buffer end with a pattern whose last character has code 4 or less is
		// checked only for an exact match ending at that offset.
		if (startAt > buffer.length() + paddingSize && pattern.charAt(pattern.length() - 1) <= 4) {
			try {
				if (!pattern.equals(substring(startAt - pattern.length(), startAt))) {
					return -1;
				}
				return startAt - pattern.length();
			} catch (Exception e) {
				return -1;
			}
		}

		int index = buffer.lastIndexOf(pattern, Math.min(buffer.length(), startAt - paddingSize));
		return index < 0 ? -1 : index + paddingSize;
	}

	@Override
	public String substring(int start, int end) {
		start -= paddingSize;
		end -= paddingSize;

		// A range reaching into either padding is built piecewise: the tail of the padding, then
		// the buffer part, then the head of the padding.
		if (start < 0 || end > buffer.length()) {
			final StringBuffer buf = new StringBuffer();
			if (start < 0) {
				buf.append(padding.subSequence(paddingSize + start, paddingSize + Math.min(0, end)));
				start = 0;
			}
			int endOverage = end - buffer.length();
			int startOverage = Math.max(0, start - buffer.length());
			if (endOverage > 0) {
				end -= endOverage;
			}
			if (start < end) {
				buf.append(buffer.subSequence(start, end));
			}
			if (endOverage > 0) {
				buf.append(padding.subSequence(startOverage, endOverage));
			}
			return buf.toString();
		}

		return buffer.substring(start, end);
	}

	@Override
	public int length() {
		// The padding appears at both ends.
		return buffer.length() + paddingSize * 2;
	}

	/**
	 * One queued document edit; being an inner class, it writes to the wrapper's document.
	 */
	public class DoReplace implements RunnableWithException {

		private int startOffset;
		private int boundedLength;
		private String text;

		public DoReplace(int startOffset, int boundedLength, String text) {
			this.startOffset = startOffset;
			this.boundedLength = boundedLength;
			this.text = text;
		}

		@Override
		public void run() throws Exception {
			doc.replace(startOffset, boundedLength, text);
		}

		/**
		 * Counts as simple if it types one character, only deletes, or inserts text that starts
		 * with a line break and is all whitespace.
		 */
		public boolean isSimpleEdit() {
			if (text.length() == 1) return true;
			if (text.length() == 0 && boundedLength > 0) return true;
			if (text.startsWith("\r") || text.startsWith("\n")) {
				// check if it's an empty line
				if (text.trim().length() == 0) {
					return true;
				}
			}
			return false;
		}
	}

	public static class DoReplaceResult {
		/**
		 * whether all edits were applied without error
		 */
		public final boolean isCleanApply;

		/**
		 * caret offset after a single simple edit, otherwise -1
		 */
		public final int caretOffset;

		public DoReplaceResult(boolean isCleanApply, int caretOffset) {
			this.isCleanApply = isCleanApply;
			this.caretOffset = caretOffset;
		}
	}
}
