package com.selsadex.model;

/** A category found by the problem search. */
public class CategoryResult {
	private String category;

	public String getCategory() {
		return category;
	}
}
