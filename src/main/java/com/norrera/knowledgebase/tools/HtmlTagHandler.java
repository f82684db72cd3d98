/*
 * Turns nested HTML lists into spans by keeping three stacks while Html.fromHtml reports tags.
 * `lists` and `numbers` grow and shrink together, one entry per open ul or ol. `starts` holds one
 * output offset per open li. A closing li pops its offset, picks a bullet or a number for the
 * innermost list, and spans the item's text from that offset to the end of the output.
 */
package com.norrera.knowledgebase.tools;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the list tags Html.fromHtml hands over: each li of a ul gets a bullet, each li of an
 * ol its number, indented by the depth of the list.
 */
public class HtmlTagHandler implements Html.TagHandler {
	/**
	 * Tag names of the open lists, innermost last; its size is the nesting depth used for the
	 * indent.
	 */
	private final List<String> lists = new ArrayList<String>();
	/**
	 * Item counter of each open list, kept at the same index as its entry in `lists`.
	 */
	private final List<Integer> numbers = new ArrayList<Integer>();
	/**
	 * Output offset where each unclosed li began; a li nested inside another pushes a later
	 * offset.
	 */
	private final List<Integer> starts = new ArrayList<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// Lower-cased so UL, Ul and ul are handled alike.
		tag = tag.toLowerCase();
		if (tag.equals("ul") || tag.equals("ol")) {
			if (opening) {
				lists.add(tag);
				// Starts at 0, so the first closing li of an ol is numbered 1.
				numbers.add(0);
			} else if (!lists.isEmpty()) {
				// A closing list tag with no open list is ignored, so the stacks never underflow.
				lists.remove(lists.size() - 1);
				numbers.remove(numbers.size() - 1);
			}
			newLine(output);
		} else if (tag.equals("li")) {
			if (opening) {
				newLine(output);
				// Recorded after the line break, so the item's span starts at the beginning of a
				// line.
				starts.add(output.length());
			} else if (!starts.isEmpty()) {
				int start = starts.remove(starts.size() - 1);
				// At least 1, so a li outside any list is still indented; in a list nested two
				// deep the indent is 2 * 15 = 30.
				int depth = Math.max(lists.size(), 1);
				Object span = new BulletSpan(depth * 15);
				if (!lists.isEmpty() && lists.get(lists.size() - 1).equals("ol")) {
					int n = numbers.get(numbers.size() - 1) + 1;
					numbers.set(numbers.size() - 1, n);
					// For the third item of an ol, n is 3 and "3. " goes in at the item's start,
					// inside the span set below.
					output.insert(start, n + ". ");
					span = new LeadingMarginSpan.Standard(depth * 15);
				}
				// The line break is added before the span is set, so the span covers the item's
				// whole paragraph.
				newLine(output);
				// An empty item, where nothing was appended after its start, gets no span.
				if (output.length() > start)
					output.setSpan(span, start, output.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Appends only when the text is non-empty and does not already end in a line break, so
	 * repeated calls never stack blank lines.
	 */
	private void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
			output.append("\n");
	}
}
