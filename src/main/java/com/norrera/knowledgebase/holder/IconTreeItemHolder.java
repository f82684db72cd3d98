package com.norrera.knowledgebase.holder;

import com.norrera.knowledgebase.db.Term;

/**
 * Holds the value type of the topic tree nodes (ListTopicFragment, TopicHolder).
 */
public class IconTreeItemHolder {

	public static class IconTreeItem {
		public Term term;

		public IconTreeItem(Term term) {
			this.term = term;
		}
	}
}
