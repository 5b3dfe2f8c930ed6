/*
 * Wraps a list of TermsBase entries that is stored and returned as given.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class Terms {
	private List<TermsBase> terms;

	public List<TermsBase> getTerms() {
		return terms;
	}

	public void setTerms(List<TermsBase> terms) {
		this.terms = terms;
	}
}
